/*
 * One class plays several roles, and the constructor that built an instance decides what its two
 * fields hold. As a service host it answers start commands by releasing the receiver's wake lock
 * and, for the dispatch action, handing work to the tracker's executor with a wrapper instance as
 * its callback. Other instances pair a Param with a value, or act as an XML config sink that
 * writes recognized keys into a Settings2 and logs the rest.
 */
package analytics.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;

import params.BooleanParam;
import params.IntParam;
import params.LongParam;
import params.Param;
import params.StringParam;
import wakelock.WakeLockHolder;
import worker.Dispatcher;
import worker.TaskRunner;

import java.util.Objects;

// The two fields hold different things depending on which constructor built the instance.
public final class AnalyticsService<T extends Context & ServiceHost> implements Callback {
    /**
     * Static cache for isAnalyticsServiceEnabled, shared by all instances; null means not yet
     * checked.
     */
    public static Boolean serviceEnabled;
    public final T context;
    public final Object delegate;

    // Mode 1 keeps the application context; any other mode keeps the given context with a new LocalStore.
    public AnalyticsService(Context context, int mode) {
        // For example, mode 0 keeps the caller's context as is, while mode 1 swaps in the
        // application context and also keeps it as the delegate.
        if (mode != 1) {
            this.context = (T) context;
            this.delegate = new LocalStore();
            return;
        }
        Context applicationContext = context.getApplicationContext();
        // Throws here, before either field is set, if there is no application context.
        Preconditions.checkNotNull(applicationContext, "Application context can't be null");
        this.context = (T) applicationContext;
        this.delegate = applicationContext;
    }

    /**
     * Each factory puts a Param built from the key and the default into context and the boxed
     * value into delegate; newIntParam("k", 5, 0) gives IntParam("k", 0) with delegate 5.
     */
    public static AnalyticsService newIntParam(String key, int value, int defaultValue) {
        IntParam intParam = new IntParam(key, Integer.valueOf(defaultValue));
        return new AnalyticsService<>(intParam, Integer.valueOf(value));
    }

    public static AnalyticsService newLongParam(String key, long value, long defaultValue) {
        LongParam longParam = new LongParam(key, Long.valueOf(defaultValue));
        return new AnalyticsService<>(longParam, Long.valueOf(value));
    }

    public static AnalyticsService newStringParam(String key, String value, String defaultValue) {
        StringParam stringParam = new StringParam(key, defaultValue);
        return new AnalyticsService<>(stringParam, value);
    }

    public static AnalyticsService newBooleanParam(String key, boolean value, boolean defaultValue) {
        BooleanParam booleanParam = new BooleanParam(key, Boolean.valueOf(defaultValue));
        return new AnalyticsService<>(booleanParam, Boolean.valueOf(value));
    }

    /**
     * Only the first call queries the package manager; later calls return the cached answer even
     * if the component's state has changed since.
     */
    public static boolean isAnalyticsServiceEnabled(Context context) {
        boolean z;
        Objects.requireNonNull(context, "null reference");
        Boolean bool = serviceEnabled;
        if (bool != null) {
            return bool.booleanValue();
        }
        try {
            // A component missing from the manifest throws NameNotFoundException and counts as
            // disabled, the same as an entry that exists but is disabled.
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.analytics.AnalyticsService"), 0);
            if (serviceInfo == null) {
                z = false;
            } else if (serviceInfo.enabled) {
                z = true;
            } else {
                z = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            z = false;
        }
        serviceEnabled = Boolean.valueOf(z);
        return z;
    }

    /**
     * Every path returns 2, Android's START_NOT_STICKY, so the system does not restart the service
     * just to redeliver work.
     */
    public int onStartCommand(Intent intent, int startId) {
        try {
            // Releases the wake lock under the receiver's lock, and only if it is still held; a
            // SecurityException is swallowed so the command is still handled.
            synchronized (AnalyticsReceiver.lock) {
                WakeLockHolder holder = AnalyticsReceiver.wakeLockHolder;
                if (holder != null && holder.wakeLock.isHeld()) {
                    holder.release();
                }
            }
        } catch (SecurityException e) {
        }
        Logger2 logger = AnalyticsApp.get((Context) this.context).getLogger();
        // A null intent is logged and nothing is dispatched.
        if (intent == null) {
            logger.warn("AnalyticsService started with null intent");
            return 2;
        }
        String action = intent.getAction();
        logger.log(2, "Local AnalyticsService called. startId, action", startId, action, null);
        // Only the dispatch action starts work; any other action is just logged.
        if ("com.google.android.gms.analytics.ANALYTICS_DISPATCH".equals(action)) {
            dispatch(new DispatchTask(this, startId, logger));
        }
        return 2;
    }

    @Override
    public void onFailure(Throwable th) {
        // Reached on a wrapper built by dispatch: context is the outer instance, whose delegate is
        // cast to Handler and used to post the wrapped runnable.
        AnalyticsService analyticsService = (AnalyticsService) (Object) this.context;
        ((Handler) analyticsService.delegate).post((Runnable) this.delegate);
    }

    /**
     * The wrapper pairs this instance with the callback. The tracker is initialized before its
     * client is read, and the Dispatcher gets the wrapper so its failure path can post
     * onDispatched.
     */
    public void dispatch(Runnable onDispatched) {
        Tracker tracker = AnalyticsApp.get((Context) this.context).getTracker();
        AnalyticsService analyticsService = new AnalyticsService<>(this, onDispatched);
        tracker.ensureInitialized();
        TaskRunner client = tracker.getClient();
        Dispatcher dispatcher = new Dispatcher(tracker, analyticsService);
        client.executor.submit(dispatcher);
    }

    public AnalyticsService(Param param, Object delegate) {
        this.context = (T) (Object) param;
        this.delegate = delegate;
    }

    /**
     * The Settings2 starts empty and is filled only through the setters below.
     */
    public AnalyticsService(AnalyticsApp analyticsApp) {
        this.delegate = analyticsApp;
        this.context = (T) (Object) new Settings2();
    }

    public AnalyticsService(AnalyticsService analyticsService, Runnable runnable) {
        this.context = (T) (Object) analyticsService;
        this.delegate = runnable;
    }

    public void setBoolXmlConfig(String name, boolean value) {
        // Stored as 1 for true or 0 for false.
        if ("ga_dryRun".equals(name)) {
            ((Settings2) (Object) this.context).dryRun = value ? 1 : 0;
        } else {
            ((AnalyticsApp) this.delegate).getLogger().warnWithValue("Bool xml configuration name not recognized", name);
        }
    }

    public void setIntXmlConfig(String name, int value) {
        // The period is stored exactly as passed, with no range check.
        if ("ga_dispatchPeriod".equals(name)) {
            ((Settings2) (Object) this.context).dispatchPeriod = value;
        } else {
            ((AnalyticsApp) this.delegate).getLogger().warnWithValue("Int xml configuration name not recognized", name);
        }
    }

    public void setStringXmlConfig(String name, String value) {
        // Only these three names are accepted; any other name is logged as a warning and ignored.
        if ("ga_appName".equals(name)) {
            ((Settings2) (Object) this.context).appName = value;
        } else if ("ga_appVersion".equals(name)) {
            ((Settings2) (Object) this.context).appVersion = value;
        } else if ("ga_logLevel".equals(name)) {
            ((Settings2) (Object) this.context).logLevel = value;
        } else {
            ((AnalyticsApp) this.delegate).getLogger().warnWithValue("String xml configuration name not recognized", name);
        }
    }
}

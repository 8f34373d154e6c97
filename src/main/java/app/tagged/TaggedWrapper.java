/*
 * Wraps a single payload object whose meaning is picked by an integer tag set in each constructor.
 * Every method casts `value` to the type it expects without checking `kind`, so a caller must only
 * use methods that match how the instance was built. Where one interface method serves two
 * payloads (`onComplete`, `then`, `load`), it switches on `kind` to choose the branch. The
 * payloads cover several areas: Logger2-backed logging that also forwards warnings and errors to a
 * secondary sink, flag maps read from a content query or from an override file on debuggable
 * builds, and Reed-Solomon style error correction over a GaloisField or a ModulusField. It also
 * backs a growable list with spread insertion, and a transport scheduler config built from a
 * Provider.
 */
package app.tagged;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import androidx.appcompat.widget.y_2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import analytics.Constants;
import analytics.FailureCallback;
import analytics.Listener;
import analytics.LogConfig;
import analytics.service.Logger2;
import analytics.MonitorLogger;
import analytics.Scheduler;
import analytics.ServiceComponent;
import analytics.Sink;
import analytics.Store;
import analytics.service.Tracker;

import barcode.ChecksumFailure;

import builders.FileNameBuilder;
import builders.LayoutParams;

import collection.CompactMap;

import common.Clock;

import concurrent.TaskScheduler;

import config.Absent;
import config.BuildCheck;
import config.ContentSource;
import config.Defaults;
import config.FlagRegistry;
import config.Optional;
import config.Overrides;
import config.OverridesLoader;
import config.Present;
import config.ThrowableHelper;
import config.ValueLoader;

import connection.ConnectionPoolCore;

import inject.Provider;

import widget.KotlinChecks;

import messaging.Flags;
import messaging.Holder;
import messaging.ThreadState;

import pdf417.ModulusField;

import platform.PlatformState;

import reedsolomon.GaloisField;
import reedsolomon.ReedSolomonException;

import service.Connection;
import service.ServiceStub;

import tasks.CancellationSource;
import tasks.Continuation;
import tasks.OnCanceledListener;
import tasks.OnCompleteListener;
import tasks.OnSuccessListener;
import tasks.Task;
import tasks.Tasks;

import timing.TransportClock;

import tracking.Clock2;
import tracking.Clock3;

import transport.Priority;

public class TaggedWrapper implements Provider, FailureCallback, ValueLoader, OverridesLoader, Continuation,
        OnSuccessListener, OnCanceledListener, OnCompleteListener {

    /**
     * Tag that selects the payload type. The constructors show this mapping: 1 ArrayDeque, 2
     * ViewGroupOverlay, 4 Handler, 5 Provider, 7 Logger2, 8 Listener, 9 Connection, 10
     * ContentSource, 11 Context, 12 FlagRegistry, 13 Collection, 14 OnCanceledListener, 15
     * CancellationSource, 16 ThreadState, 17 Holder.Entry, 18 ScheduledFuture, 19 Field, 20
     * GaloisField, 21 ModulusField, 23 ArrayList and 24 ConnectionPoolCore.
     */
    public int kind;
    /**
     * Payload read by casting in every method; calling a method meant for another kind fails with
     * ClassCastException rather than a clear error.
     */
    public Object value;

    public static volatile TaggedWrapper sInstance;

    /**
     * Kind 23 backs size, add and addSpread; `size` only sets the initial capacity, and the list
     * starts empty.
     */
    public TaggedWrapper(int size) {
        this.kind = 23;
        this.value = new ArrayList<>(size);
    }

    /**
     * Chooses the payload from `type`: 1 gives a deque, 4 a main-looper Handler, 21 the shared
     * ModulusField, and 24 a pool built with 5, 5 and minutes. Any other value, for example 3,
     * falls through to a HashSet, which is what getRegistrations later reads.
     */
    public TaggedWrapper(int type, LayoutParams params) throws IllegalAccessException, InstantiationException,
            NoSuchMethodException, InvocationTargetException {
        this.kind = type;
        if (type != 1) {
            if (type != 4) {
                if (type != 21) {
                    if (type != 24) {
                        this.value = new HashSet<>();
                        return;
                    }
                    this.value = new ConnectionPoolCore(TaskScheduler.INSTANCE, 5, 5L, TimeUnit.MINUTES);
                    return;
                }
                this.value = ModulusField.INSTANCE;
                return;
            }
            // The handler is bound to the main looper; on API 28 and up createAsync makes its
            // messages asynchronous, so sync barriers on that looper don't hold them back.
            Looper mainLooper = Looper.getMainLooper();
            Handler handler;
            if (Build.VERSION.SDK_INT >= 28) {
                handler = Handler.createAsync(mainLooper);
            } else {
                // Before API 28 an async handler is only reachable through the hidden constructor
                try {
                    handler = (Handler) Handler.class
                            .getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class)
                            .newInstance(mainLooper, null, Boolean.TRUE);
                } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                    // If reflection can't reach the hidden constructor, this falls back to an
                    // ordinary handler whose messages are not asynchronous.
                    handler = new Handler(mainLooper);
                } catch (InvocationTargetException e) {
                    // The cause is unwrapped so that a failure inside the Handler constructor
                    // surfaces with its own type; only checked causes get wrapped in a
                    // RuntimeException.
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
            this.value = handler;
            return;
        }
        this.value = new ArrayDeque<>();
    }

    /**
     * Kind 11 keeps the context for load(); any other kind resolves a SharedPreferences for
     * getFlag, or null if it can't.
     */
    public TaggedWrapper(Context context, int type) throws PackageManager.NameNotFoundException {
        this.kind = type;
        if (type != 11) {
            try {
                boolean ready = PlatformState.ready;
                Context gmsContext = null;
                try {
                    gmsContext = context.createPackageContext("com.google.android.gms", 3);
                } catch (PackageManager.NameNotFoundException e) {
                    // Google Play services is not installed; no flags are available
                }
                // A missing package leaves gmsContext null, so value becomes null and getFlag
                // answers false for every key.
                this.value = gmsContext == null ? null : gmsContext.getSharedPreferences("google_ads_flags", 0);
            } catch (Throwable e) {
                // Any other failure while resolving the preferences is absorbed the same way,
                // leaving a null payload instead of failing construction.
                this.value = null;
            }
            return;
        }
        this.value = context;
    }

    /**
     * Stores the group's overlay, not the group itself, so removeFromOverlay can act on it later.
     */
    public TaggedWrapper(ViewGroup viewGroup) {
        this.kind = 2;
        this.value = viewGroup.getOverlay();
    }

    public TaggedWrapper(GaloisField value) {
        this.kind = 20;
        this.value = value;
    }

    public TaggedWrapper(Field field) {
        this.kind = 19;
        this.value = field;
    }

    public TaggedWrapper(Collection list) {
        this.kind = 13;
        this.value = list;
    }

    public TaggedWrapper(ScheduledFuture future) {
        this.kind = 18;
        this.value = future;
    }

    public TaggedWrapper(OnCanceledListener listener) {
        this.kind = 14;
        this.value = listener;
    }

    public TaggedWrapper(CancellationSource source) {
        this.kind = 15;
        this.value = source;
    }

    public TaggedWrapper(ThreadState threadState) {
        this.kind = 16;
        this.value = threadState;
    }

    public TaggedWrapper(Holder.Entry entry) {
        this.kind = 17;
        this.value = entry;
    }

    public TaggedWrapper(Provider provider) {
        this.kind = 5;
        this.value = provider;
    }

    public TaggedWrapper(ConnectionPoolCore pool) {
        this.kind = 24;
        this.value = pool;
    }

    public TaggedWrapper(Logger2 app) {
        this.kind = 7;
        // Null is rejected here, so later casts of value to Logger2 never see null for this kind.
        Objects.requireNonNull(app, "null reference");
        this.value = app;
    }

    public TaggedWrapper(Listener listener) {
        this.kind = 8;
        this.value = listener;
    }

    public TaggedWrapper(Connection connection) {
        this.kind = 9;
        this.value = connection;
    }

    public TaggedWrapper(FlagRegistry registry) {
        this.kind = 12;
        this.value = registry;
    }

    public TaggedWrapper(ContentSource source) {
        this.kind = 10;
        this.value = source;
    }

    /**
     * Maps null to the empty string so formatLogMessage skips that slot. Strings pass through
     * unchanged, Booleans become "true" or "false", and anything else uses toString().
     */
    public static String describe(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof Boolean) {
            return value == Boolean.TRUE? "true" : "false";
        }
        if (value instanceof Throwable) {
            return ((Throwable) value).toString();
        }
        return value.toString();
    }

    /**
     * Joins a prefix and up to three values, dropping empty parts. For example, ("Upload failed",
     * 42, null, true) gives "Upload failed: 42, true", and (null, "a", "b", null) gives "a, b".
     */
    public static String formatLogMessage(String foreward, Object msg1, Object msg2, Object msg3) {
        if (foreward == null) {
            foreward = "";
        }
        String description1 = describe(msg1);
        String description2 = describe(msg2);
        String description3 = describe(msg3);
        StringBuilder message = new StringBuilder();
        CharSequence separator = "";
        // The separator starts empty and becomes ": " only after a non-empty prefix, then ", "
        // after each written value, so no leading or doubled separators appear.
        if (!TextUtils.isEmpty(foreward)) {
            message.append(foreward);
            separator = ": ";
        }
        if (!TextUtils.isEmpty(description1)) {
            message.append(separator).append(description1);
            separator = ", ";
        }
        if (!TextUtils.isEmpty(description2)) {
            message.append(separator).append(description2);
            separator = ", ";
        }
        if (!TextUtils.isEmpty(description3)) {
            message.append(separator).append(description3);
        }
        return message.toString();
    }

    /**
     * Always writes to android.util.Log when the tag allows the level. When the wrapped Logger2
     * has its own logger and the level is 5 or higher, it also builds a compact line and appends
     * it to the secondary sink's buffer if that store is initialized.
     */
    public void logWithLevel(int level, String foreward, Object msg1, Object msg2, Object msg3) {
        Logger2 app = (Logger2) this.value;
        Sink sink = null;
        // With no Logger2 or no logger on it, only the plain Log output below runs.
        TaggedWrapper tagged = app != null ? app.logger : null;

        if (tagged != null) {
            // The isLoggable check gates only the Log output; forwarding to the sink happens
            // regardless of it.
            String tag = (String) LogConfig.logTag.value;
            if (Log.isLoggable(tag, level)) {
                Log.println(level, tag, formatLogMessage(foreward, msg1, msg2, msg3));
            }
            // warnings and errors are also forwarded to the secondary store
            if (level >= 5) {
                // Locking on the shared logger object serializes appends to the sink buffer
                // between threads logging through the same logger.
                synchronized (tagged) {
                    // Forwarded messages require a non-null prefix, so a warning or error with a
                    // null prefix throws here even though formatLogMessage alone would accept it.
                    Objects.requireNonNull(foreward, "null reference");
                    if (level < 0) {
                        level = 0;
                    }
                    // Indexes into "01VDIWEA?" with levels above 8 clamped to 8. Level 5 gives 'W'
                    // and level 6 gives 'E', so an error line starts "3E" followed by 'C' when the
                    // config is active and 'c' otherwise.
                    int index = level >= 9 ? 8 : level;
                    // 67 and 99 are 'C' and 'c'
                    int toChar = tagged.getConfig().isActive() ? 67 : 99;
                    char charAt = "01VDIWEA?".charAt(index);
                    String secString = Constants.prefix;

                    // The sink copy uses MonitorLogger.sanitize on each argument, while the Log
                    // output above gets the raw values.
                    String sinkMessage = formatLogMessage(foreward, MonitorLogger.sanitize(msg1),
                            MonitorLogger.sanitize(msg2), MonitorLogger.sanitize(msg3));
                    // Capacity hint: the four fixed characters are "3", the level letter, the C/c
                    // letter and ":". String.valueOf turns a null prefix into "null" so the length
                    // is still defined.
                    int size = String.valueOf(secString).length() + 4 + String.valueOf(sinkMessage).length();
                    String message = new StringBuilder(size)
                            .append("3")
                            .append(charAt)
                            .append((char) toChar)
                            .append(secString)
                            .append(":")
                            .append(sinkMessage).toString();
                    // Forwarded lines are capped at 1024 characters; longer text is cut, not
                    // split.
                    if (message.length() > 1024) {
                        message = message.substring(0, 1024);
                    }

                    Logger2 owner = (Logger2) tagged.value;
                    ServiceComponent secondary = owner.secondaryStore;
                    // If the secondary store is absent or not yet initialized, sink stays null and
                    // the built message is dropped.
                    if (secondary != null && secondary.isInitialized()) {
                        sink = owner.secondaryStore;
                    }
                    if (sink != null) {
                        sink.logBuffer.append(message);
                    }
                }
            }
            return;
        }
        // Fallback path with no logger: same Log gate and formatting as above, and nothing is
        // forwarded.
        String tag = (String) LogConfig.logTag.value;
        if (Log.isLoggable(tag, level)) {
            Log.println(level, tag, formatLogMessage(foreward, msg1, msg2, msg3));
        }
    }

    /**
     * The convenience methods fix the level using android.util.Log priorities: 2 verbose, 3 debug,
     * 5 warn, 6 error. Only the warn and error variants reach the sink.
     */
    public void logVerbose(String foreward, Object msg) {
        logWithLevel(2, foreward, msg, null, null);
    }

    public void logDebug(String foreward, Object msg) {
        logWithLevel(3, foreward, msg, null, null);
    }

    public void logWarn(String foreward, Object msg) {
        logWithLevel(5, foreward, msg, null, null);
    }

    public void logWarnPair(String foreward, Object msg1, Object msg2) {
        logWithLevel(5, foreward, msg1, msg2, null);
    }

    public void logError(String foreward, Object msg) {
        logWithLevel(6, foreward, msg, null, null);
    }

    public void logErrorPair(String foreward, Object msg1, Object msg2) {
        logWithLevel(6, foreward, msg1, msg2, null);
    }

    public void logDebugPair(String foreward, Object msg1, Object msg2) {
        logWithLevel(3, foreward, msg1, msg2, null);
    }

    public void logVerboseMessage(String foreward) {
        logWithLevel(2, foreward, null, null, null);
    }

    public void logDebugMessage(String foreward) {
        logWithLevel(3, foreward, null, null, null);
    }

    public void logWarnMessage(String foreward) {
        logWithLevel(5, foreward, null, null, null);
    }

    public void logErrorMessage(String foreward) {
        logWithLevel(6, foreward, null, null, null);
    }

    /**
     * These accessors all require a kind 7 payload and read straight from the wrapped Logger2.
     */
    public MonitorLogger getEventCodec() {
        return ((Logger2) this.value).getEventCodec();
    }

    public Clock2 getTransport() {
        return ((Logger2) this.value).getTransport();
    }

    public Clock3 getScheduler() {
        return ((Logger2) this.value).getScheduler();
    }

    public Tracker getDelegate() {
        return ((Logger2) this.value).getDelegate();
    }

    public Context getContext() { return ((Logger2) this.value).context; }

    public Clock getClock() { return ((Logger2) this.value).clock; }

    public Scheduler getConfig() {
        return ((Logger2) this.value).config;
    }

    public Store getPrimaryStore() {
        Logger2 app = (Logger2) this.value;
        // The store is passed to Logger2.ensureInitialized before it is handed out, so any failure
        // there surfaces on access rather than later.
        Logger2.ensureInitialized(app.primaryStore);
        return app.primaryStore;
    }

    public Sink getSecondaryStore() {
        Logger2 app = (Logger2) this.value;
        Logger2.ensureInitialized(app.secondaryStore);
        return app.secondaryStore;
    }

    /**
     * Kind 8: the cause is not passed on; the listener's handleError is called with no arguments.
     */
    @Override
    public void onError(Throwable cause) {
        ((Listener) this.value).handleError();
    }

    /**
     * Kind 14: a successful result is reported to the wrapped listener as a cancellation, and the
     * result itself is ignored.
     */
    @Override
    public void onSuccess(Object result) {
        ((OnCanceledListener) this.value).onCanceled();
    }

    /**
     * Kind 5: takes a TransportClock from the wrapped provider and pairs it with one config per
     * Priority.
     */
    @Override
    public Object get() {
        TransportClock clock = (TransportClock) ((Provider) this.value).get();
        HashMap<Priority, com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2> hashMap = new HashMap<>();
        Priority defaultPriority = Priority.DEFAULT;
        // Each priority's builder gets two long values: DEFAULT gets 30000 and 86400000, HIGHEST
        // gets 1000 and 86400000, and VERY_LOW gets 86400000 for both.
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 builder1 = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        builder1.b(30000L);
        builder1.c(86400000L);
        hashMap.put(defaultPriority, builder1.a());

        Priority highestPriority = Priority.HIGHEST;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 builder2 = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        builder2.b(1000L);
        builder2.c(86400000L);
        hashMap.put(highestPriority, builder2.a());

        Priority veryLowPriority = Priority.VERY_LOW;
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a_3 builder4 = com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.a_2.a();
        builder4.b(86400000L);
        builder4.c(86400000L);
        // Only VERY_LOW also carries flags, NETWORK_UNMETERED and DEVICE_IDLE, set as an
        // unmodifiable set on the same builder seen through the b_3 type.
        com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2[] flags = {com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.NETWORK_UNMETERED, com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2.DEVICE_IDLE};

        com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3 builderWithFlags = (com.google.android.datatransport.runtime.scheduling.jobscheduling.b_2.b_3) builder4;
        Set<com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2> flagsSet = Collections.unmodifiableSet(new HashSet<com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2.b_2>(Arrays.asList(flags)));
        Objects.requireNonNull(flagsSet, "Null flags");
        builderWithFlags.c = flagsSet;
        hashMap.put(veryLowPriority, builderWithFlags.a());

        // The clock is checked only after the map is built, so a null clock still fails before the
        // result object is created.
        Objects.requireNonNull(clock, "missing required property: clock");
        // Exactly three priorities are put in the map, so this check passes only when Priority
        // declares no constants besides DEFAULT, HIGHEST and VERY_LOW.
        if (hashMap.keySet().size() < Priority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        new HashMap<>();
        return new com.google.android.datatransport.runtime.scheduling.jobscheduling.a_2(clock, hashMap);
    }

    public TaggedWrapper(int size, long timeout, TimeUnit timeUnit) {
        // Builds a kind 24 wrapper around a new pool with the given size and timeout; kind is
        // already 24 from the delegated constructor.
        this(new ConnectionPoolCore(TaskScheduler.INSTANCE, size, timeout, timeUnit));
        this.kind = 24;
        KotlinChecks.checkNotNullParameter(timeUnit, "timeUnit");
    }

    /**
     * Kind 9: fails fast with IllegalStateException instead of letting callers use a disconnected
     * connection.
     */
    public void checkConnected() {
        if (!((Connection) this.value).isConnected()) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    public IInterface getService() {
        // The interface is cast to ServiceStub, so a different implementation fails here with
        // ClassCastException.
        return (ServiceStub) ((Connection) this.value).getServiceInterface();
    }

    /**
     * Kind 15: cancels the task held by the wrapped source.
     */
    @Override
    public void onCanceled() {
        ((CancellationSource) this.value).task.cancel();
    }

    @Override
    public void onComplete(Task task) {
        // Kind 17 completes the holder entry. Every other kind is treated as kind 18 and cancels
        // the future with cancel(false), which doesn't interrupt a run already in progress.
        switch (this.kind) {
            case 17: {
                int mode = Flags.mode;
                ((Holder.Entry) this.value).complete();
                return;
            }
            default: {
                ((ScheduledFuture) this.value).cancel(false);
                return;
            }
        }
    }

    /**
     * Kind 13 returns a completed Task holding a snapshot of the collection; every other kind
     * reads a registration Bundle from the finished task.
     */
    @Override
    public Object then(Task task) {
        try {
            switch (this.kind) {
                case 13: {
                    // Copying into a new list means later changes to the wrapped collection don't
                    // show up in the task result.
                    ArrayList<Object> list = new ArrayList<>();
                    list.addAll((Collection) this.value);
                    return Tasks.forResult(list);
                }
                default: {
                    // A null Bundle is reported as SERVICE_NOT_AVAILABLE.
                    Bundle bundle = (Bundle) task.getResult(IOException.class);
                    if (bundle == null) {
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                    // Precedence: "registration_id" wins, then "unregistered". Only when both are
                    // missing is "error" consulted: "RST" maps to INSTANCE_ID_RESET, any other
                    // error text becomes the exception message, and no error at all gives
                    // SERVICE_NOT_AVAILABLE.
                    String result = bundle.getString("registration_id");
                    if (result == null) {
                        result = bundle.getString("unregistered");
                        if (result == null) {
                            String error = bundle.getString("error");
                            if ("RST".equals(error)) {
                                throw new IOException("INSTANCE_ID_RESET");
                            }
                            if (error != null) {
                                throw new IOException(error);
                            }
                            String.valueOf(bundle);
                            new Throwable();
                            throw new IOException("SERVICE_NOT_AVAILABLE");
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable thrown) {
            // then() declares no checked exceptions, so the IOExceptions above are rethrown
            // unchanged through sneakyThrow instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public Object load() {
        // Kind 10 returns a flag map from a content query. Every other kind is treated as kind 11
        // and returns an Optional holding Overrides read from a file.
        switch (this.kind) {
            case 10: {
                ContentSource source = (ContentSource) this.value;
                Cursor cursor = source.resolver.query(source.uri, ContentSource.PROJECTION, null, null, null);
                // A null cursor and an empty result both give an immutable empty map.
                if (cursor == null) {
                    return Collections.emptyMap();
                }
                Map<String, String> flags;
                try {
                    int count = cursor.getCount();
                    if (count == 0) {
                        // This return still runs the finally block, so the cursor is closed on
                        // every path once it is non-null.
                        return Collections.emptyMap();
                    }
                    // Up to 256 rows go into a CompactMap. Larger results use a HashMap sized to
                    // the row count with load factor 1.0, so the table never needs to resize while
                    // filling.
                    if (count <= 256) {
                        flags = new CompactMap<>(count);
                    } else {
                        flags = new HashMap<>(count, 1.0f);
                    }
                    while (cursor.moveToNext()) {
                        // Column 0 is the key and column 1 the value; if a key repeats, the later
                        // row overwrites the earlier one.
                        flags.put(cursor.getString(0), cursor.getString(1));
                    }
                } finally {
                    cursor.close();
                }
                return flags;
            }
            default: {
                Context context = (Context) this.value;
                Object state = Defaults.state;
                String buildType = Build.TYPE;
                String buildTags = Build.TAGS;
                Optional result;
                // overrides are only read on debuggable builds
                if (!buildType.equals("eng") && !buildType.equals("userdebug")
                        || !buildTags.contains("dev-keys") && !buildTags.contains("test-keys")) {
                    // Reached unless the build type is eng or userdebug and the tags also contain
                    // dev-keys or test-keys; for example, a user build signed with release-keys
                    // returns Absent without touching disk.
                    result = Absent.INSTANCE;
                } else {
                    // On devices that support it, the file is looked up under device-protected
                    // storage, so the same path is used whatever context was passed in.
                    if (BuildCheck.supportsDeviceProtectedStorage() && !context.isDeviceProtectedStorage()) {
                        context = context.createDeviceProtectedStorageContext();
                    }
                    // The returned policy is the one in force before either relaxation, so
                    // restoring it in the finally block undoes both the read and the write
                    // allowance.
                    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        StrictMode.allowThreadDiskWrites();
                        File candidate;
                        try {
                            // getDir may create the directory, hence the write allowance above; a
                            // RuntimeException from it is treated the same as a missing file.
                            candidate = new File(context.getDir("phenotype_hermetic", 0), "overrides.txt");
                        } catch (RuntimeException e) {
                            candidate = null;
                        }
                        Optional overrideFile;
                        if (candidate != null && candidate.exists()) {
                            overrideFile = new Present<>(candidate);
                        } else {
                            overrideFile = Absent.INSTANCE;
                        }
                        if (overrideFile.isPresent()) {
                            File file = (File) overrideFile.get();
                            Overrides overrides;
                            try {
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                                try {
                                    HashMap<String, Map<String, String>> hashMap = new HashMap<>();
                                    // decoded values, keyed by their encoded form
                                    HashMap<String, String> hashMap2 = new HashMap<>();
                                    while (true) {
                                        String line = bufferedReader.readLine();
                                        if (line == null) {
                                            break;
                                        }
                                        // The limit of 3 keeps any spaces after the second
                                        // separator inside the value. For example, "pkg flag%20a x
                                        // y" gives group "pkg", name "flag a" and value "x y".
                                        String[] split = line.split(" ", 3);
                                        // Lines without three parts are skipped, whether blank or
                                        // malformed.
                                        if (split.length != 3) {
                                            if (line.length() != 0) {
                                                "Invalid: ".concat(line);
                                            }
                                            continue;
                                        }
                                        String str3 = new String(split[0]);
                                        String decodeOne = Uri.decode(new String(split[1]));
                                        // Decoded values are cached by their raw text, so repeated
                                        // raw values are decoded once and later lines reuse the
                                        // cached string.
                                        String backupHolder = hashMap2.get(split[2]);
                                        if (backupHolder == null) {
                                            String encoded = new String(split[2]);
                                            backupHolder = Uri.decode(encoded);
                                            // keep short values and values that needed no decoding
                                            if (backupHolder.length() < 1024 || backupHolder == encoded) {
                                                hashMap2.put(encoded, backupHolder);
                                            }
                                        }
                                        // Entries are grouped by the first field; a repeated group
                                        // and name pair keeps the value from the later line.
                                        if (!hashMap.containsKey(str3)) {
                                            hashMap.put(str3, new HashMap<>());
                                        }
                                        hashMap.get(str3).put(decodeOne, backupHolder);
                                    }
                                    String.valueOf(file);
                                    overrides = new Overrides(hashMap);
                                } catch (Throwable e) {
                                    try {
                                        bufferedReader.close();
                                    } catch (Throwable e1) {
                                        ThrowableHelper.INSTANCE.addSuppressed(e, e1);
                                    }
                                    throw e;
                                }
                                bufferedReader.close();
                            } catch (IOException e) {
                                // I/O failures escape load() as unchecked RuntimeExceptions.
                                throw new RuntimeException(e);
                            }
                            result = new Present<>(overrides);
                        } else {
                            result = Absent.INSTANCE;
                        }
                    } finally {
                        // Runs on every path, including failures, so the caller's thread policy is
                        // always put back.
                        StrictMode.setThreadPolicy(threadPolicy);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Kind 20: solves for two values by repeatedly dividing the pair and tracking a multiplier t.
     * It returns t and the final remainder, both passed through v() with the inverse of t.p(0),
     * and throws ReedSolomonException when the inputs can't be solved.
     */
    public y_2[] solveKeyEquation(y_2 first, y_2 second, int degree) throws ReedSolomonException {
        y_2 previous;
        y_2 current;
        // Whichever argument has the smaller q() starts as current, so the first division always
        // takes the larger one as the dividend.
        if (first.q() < second.q()) {
            current = first;
            previous = second;
        } else {
            previous = first;
            current = second;
        }
        GaloisField field = (GaloisField) this.value;
        y_2 previousT = field.zero;
        y_2 t = field.one;
        // The loop runs while current.q() is at least degree / 2 under integer division; with
        // degree 10 it stops once current.q() drops below 5.
        while (current.q() >= degree / 2) {
            if (current.u()) {
                throw new ReedSolomonException("r_{i-1} was zero");
            }
            y_2 quotient = field.zero;
            int leading = current.p(current.q());
            int leadingInverse = field.inverse(leading);
            y_2 term;
            // Each pass adds one monomial (shift, scale) to quotient and combines previous with
            // the scaled, shifted copy of current through g(). It repeats until previous.q() falls
            // below current.q() or previous.u() holds.
            for (; previous.q() >= current.q() && !previous.u(); previous = previous.g(term)) {
                int shift = previous.q() - current.q();
                int scale = field.multiply(previous.p(previous.q()), leadingInverse);
                quotient = quotient.g(field.buildMonomial(shift, scale));
                if (shift < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    term = ((GaloisField) current.n).zero;
                } else {
                    // current * scale * x^shift
                    int length = ((int[]) current.o).length;
                    // The array is shift slots longer than current's coefficients, and those
                    // trailing slots stay zero.
                    int[] coefficients = new int[shift + length];
                    for (int k = 0; k < length; k++) {
                        coefficients[k] = ((GaloisField) current.n).multiply(((int[]) current.o)[k], scale);
                    }
                    term = new y_2((GaloisField) current.n, coefficients);
                }
            }
            // Both operands must come from the same field instance before their coefficients are
            // mixed.
            if (!((GaloisField) quotient.n).equals(t.n)) {
                throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
            }
            y_2 product;
            // Long multiplication of the two coefficient arrays, with XOR as addition because the
            // field has characteristic 2. Lengths 3 and 2 give a product of length 3 + 2 - 1 = 4;
            // if either side satisfies u(), the product is the field's zero.
            if (!quotient.u() && !t.u()) {
                int[] left = (int[]) quotient.o;
                int leftLength = left.length;
                int[] right = (int[]) t.o;
                int rightLength = right.length;
                int[] coefficients = new int[leftLength + rightLength - 1];
                for (int i = 0; i < leftLength; i++) {
                    int coefficient = left[i];
                    for (int j = 0; j < rightLength; j++) {
                        coefficients[i + j] ^= ((GaloisField) quotient.n).multiply(coefficient, right[j]);
                    }
                }
                product = new y_2((GaloisField) quotient.n, coefficients);
            } else {
                product = ((GaloisField) quotient.n).zero;
            }
            y_2 nextT = product.g(previousT);
            // After the inner loop, previous must rank below current by q(); otherwise the
            // division made no progress and the loop would never end.
            if (previous.q() >= current.q()) {
                throw new IllegalStateException("Division algorithm failed to reduce polynomial?");
            }
            // Roles rotate for the next round: the old divisor becomes the dividend, the reduced
            // remainder becomes the new divisor, and t shifts the same way.
            y_2 swap = previous;
            previous = current;
            current = swap;
            previousT = t;
            t = nextT;
        }
        int constant = t.p(0);
        // A zero t.p(0) has no inverse, so the pair can't be normalized and decoding fails.
        if (constant == 0) {
            throw new ReedSolomonException("sigmaTilde(0) was zero");
        }
        int inverse = field.inverse(constant);
        return new y_2[]{t.v(inverse), current.v(inverse)};
    }

    /**
     * Kind 21 version of solveKeyEquation. It follows the same division loop over the
     * ModulusField, uses that field's own polynomial operations, and reports every failure as the
     * shared ChecksumFailure instance.
     */
    public y_2[] solveModulusKeyEquation(y_2 first, y_2 second, int degree) throws ChecksumFailure {
        y_2 previous;
        y_2 current;
        if (first.q() < second.q()) {
            current = first;
            previous = second;
        } else {
            previous = first;
            current = second;
        }
        ModulusField field = (ModulusField) this.value;
        y_2 previousT = field.zero;
        y_2 t = field.one;
        while (current.q() >= degree / 2) {
            if (current.u()) {
                throw ChecksumFailure.getInstance();
            }
            y_2 quotient = field.zero;
            int leading = current.p(current.q());
            int leadingInverse = field.inverse(leading);
            y_2 term;
            for (; previous.q() >= current.q() && !previous.u(); previous = previous.C(term)) {
                int shift = previous.q() - current.q();
                int scale = field.multiply(previous.p(previous.q()), leadingInverse);
                quotient = quotient.e(field.buildMonomial(shift, scale));
                if (shift < 0) {
                    throw new IllegalArgumentException();
                }
                if (scale == 0) {
                    term = ((ModulusField) current.n).zero;
                } else {
                    // current * scale * x^shift
                    int length = ((int[]) current.o).length;
                    int[] coefficients = new int[shift + length];
                    for (int k = 0; k < length; k++) {
                        coefficients[k] = ((ModulusField) current.n).multiply(((int[]) current.o)[k], scale);
                    }
                    term = new y_2((ModulusField) current.n, coefficients);
                }
            }
            // In this field the next multiplier is built from y_2's own operations, combining
            // quotient, t and previousT, rather than by the explicit coefficient product used in
            // the GaloisField version.
            y_2 nextT = quotient.x(t).C(previousT).y();
            y_2 swap = previous;
            previous = current;
            current = swap;
            previousT = t;
            t = nextT;
        }
        int constant = t.p(0);
        if (constant == 0) {
            throw ChecksumFailure.getInstance();
        }
        int inverse = field.inverse(constant);
        return new y_2[]{t.w(inverse), current.w(inverse)};
    }

    /**
     * Kind 20: corrects `received` in place using twoS check values. It returns unchanged when
     * every evaluation is zero, and throws ReedSolomonException when errors are found but can't be
     * placed.
     */
    public void correctErrors(int[] received, int twoS) throws ReedSolomonException {
        y_2 poly = new y_2((GaloisField) this.value, received);
        int[] syndromeCoefficients = new int[twoS];
        boolean noError = true;
        for (int i = 0; i < twoS; i++) {
            GaloisField field = (GaloisField) this.value;
            // The input is evaluated at expTable[generatorBase + i] for i from 0 to twoS - 1, and
            // results are stored in reverse order, so the first evaluation ends up at index twoS -
            // 1.
            int evaluation = poly.j(field.expTable[field.generatorBase + i]);
            syndromeCoefficients[twoS - 1 - i] = evaluation;
            if (evaluation != 0) {
                noError = false;
            }
        }
        if (noError) {
            return;
        }
        y_2 syndrome = new y_2((GaloisField) this.value, syndromeCoefficients);
        // The monomial of degree twoS and the evaluations form the pair handed to
        // solveKeyEquation; its first result drives the locations and its second the magnitudes.
        y_2[] result = solveKeyEquation(((GaloisField) this.value).buildMonomial(twoS, 1), syndrome, twoS);
        y_2 locator = result[0];
        y_2 evaluator = result[1];
        int[] locations = findErrorLocations(locator);
        int[] magnitudes = computeErrorMagnitudes(evaluator, locations);
        for (int i = 0; i < locations.length; i++) {
            int last = received.length - 1;
            GaloisField field = (GaloisField) this.value;
            int location = locations[i];
            // A location of zero has no entry in the log table, so it is rejected before the
            // lookup.
            if (location == 0) {
                throw new IllegalArgumentException();
            }
            // Position counts back from the last index. For example, with 26 received values and a
            // logTable result of 3, the fix lands at index 25 - 3 = 22; a log larger than the last
            // index means the location lies outside the array.
            int position = last - field.logTable[location];
            if (position < 0) {
                throw new ReedSolomonException("Bad error location");
            }
            // Adding the magnitude with XOR flips exactly the wrong bits at that position.
            received[position] ^= magnitudes[i];
        }
    }

    /**
     * Returns one field value per root of the locator, each stored as the inverse of the root
     * found, and throws if fewer roots turn up than locator.q() predicts.
     */
    public int[] findErrorLocations(y_2 locator) throws ReedSolomonException {
        int numErrors = locator.q();
        int found = 0;
        // With a single expected error, p(1) is returned directly and the scan is skipped.
        if (numErrors == 1) {
            return new int[]{locator.p(1)};
        }
        int[] locations = new int[numErrors];
        // Tries every nonzero field element below size, in increasing order, and stops early once
        // all expected roots are found; with zero expected errors it returns an empty array.
        for (int i = 1; i < ((GaloisField) this.value).size && found < numErrors; i++) {
            if (locator.j(i) == 0) {
                locations[found] = ((GaloisField) this.value).inverse(i);
                found++;
            }
        }
        if (found != numErrors) {
            throw new ReedSolomonException("Error locator degree does not match number of roots");
        }
        return locations;
    }

    /**
     * For each location, divides the evaluator's value at that location's inverse by a product
     * built from all the other locations. The array it returns lines up index by index with
     * `locations`.
     */
    public int[] computeErrorMagnitudes(y_2 evaluator, int[] locations) {
        int length = locations.length;
        int[] magnitudes = new int[length];
        for (int i = 0; i < length; i++) {
            int inverse = ((GaloisField) this.value).inverse(locations[i]);
            int denominator = 1;
            for (int j = 0; j < length; j++) {
                if (i != j) {
                    int term = ((GaloisField) this.value).multiply(locations[j], inverse);
                    // 1 + term in a field of characteristic 2
                    int factor = (term & 1) == 0 ? term | 1 : term & ~1;
                    // Example: a term of 6 (binary 110) gives a factor of 7 (111), and 7 gives 6.
                    // The denominator is the product of these factors over every other location.
                    denominator = ((GaloisField) this.value).multiply(denominator, factor);
                }
            }
            magnitudes[i] = ((GaloisField) this.value).multiply(evaluator.j(inverse),
                    ((GaloisField) this.value).inverse(denominator));
            GaloisField field = (GaloisField) this.value;
            // Fields with a nonzero generatorBase need one more multiplication by the location's
            // inverse to get the final magnitude.
            if (field.generatorBase != 0) {
                magnitudes[i] = field.multiply(magnitudes[i], inverse);
            }
        }
        return magnitudes;
    }

    /**
     * Kind 21: the same root search as findErrorLocations but over 1 to 928, with no single-error
     * shortcut, throwing ChecksumFailure on a count mismatch.
     */
    public int[] findModulusErrorLocations(y_2 locator) throws ChecksumFailure {
        int numErrors = locator.q();
        int[] locations = new int[numErrors];
        int found = 0;
        for (int i = 1; i < 929 && found < numErrors; i++) {
            if (locator.j(i) == 0) {
                locations[found] = ((ModulusField) this.value).inverse(i);
                found++;
            }
        }
        if (found != numErrors) {
            throw ChecksumFailure.getInstance();
        }
        return locations;
    }

    /**
     * Kind 21: magnitude = -evaluator(x) / derivative(x), where x is the inverse of each position
     * and the derivative coefficients are built from the locator below.
     */
    public int[] computeModulusErrorMagnitudes(y_2 evaluator, y_2 locator, int[] positions) {
        int degree = locator.q();
        int[] derivativeCoefficients = new int[degree];
        // Each i·p(i) is stored at index degree - i; with degree 3, indices 2, 1 and 0 receive
        // 1·p(1), 2·p(2) and 3·p(3).
        for (int i = 1; i <= degree; i++) {
            derivativeCoefficients[degree - i] = ((ModulusField) this.value).multiply(i, locator.p(i));
        }
        y_2 derivative = new y_2((ModulusField) this.value, derivativeCoefficients);
        int length = positions.length;
        int[] magnitudes = new int[length];
        for (int i = 0; i < length; i++) {
            int inverse = ((ModulusField) this.value).inverse(positions[i]);
            // Subtracting from zero gives the field negation of the evaluator's value.
            int numerator = ((ModulusField) this.value).subtract(0, evaluator.j(inverse));
            int denominator = ((ModulusField) this.value).inverse(derivative.j(inverse));
            magnitudes[i] = ((ModulusField) this.value).multiply(numerator, denominator);
        }
        return magnitudes;
    }

    /**
     * Kind 2: removes the view from the overlay obtained at construction.
     */
    public void removeFromOverlay(View view) {
        ((ViewGroupOverlay) this.value).remove(view);
    }

    /**
     * Kind 23 only; size, add and addSpread all operate on the same ArrayList.
     */
    public int size() {
        return ((ArrayList) this.value).size();
    }

    public void add(Object element) {
        ((ArrayList) this.value).add(element);
    }

    /**
     * Appends the elements of an array, Collection, Iterable or Iterator in their iteration order;
     * null is a no-op, and any other type, such as a String, throws UnsupportedOperationException
     * naming its class.
     */
    public void addSpread(Object container) {
        if (container == null) {
            return;
        }
        if (container instanceof Object[]) {
            Object[] array = (Object[]) container;
            if (array.length > 0) {
                ArrayList list = (ArrayList) this.value;
                // Grows the list once up front so the bulk add doesn't reallocate partway through;
                // empty arrays skip this.
                list.ensureCapacity(list.size() + array.length);
                Collections.addAll((ArrayList) this.value, array);
            }
        } else if (container instanceof Collection) {
            ((ArrayList) this.value).addAll((Collection) container);
        } else if (container instanceof Iterable) {
            for (Object element : (Iterable) container) {
                ((ArrayList) this.value).add(element);
            }
        } else {
            if (!(container instanceof Iterator)) {
                throw new UnsupportedOperationException(FileNameBuilder.builderOf("Don't know how to spread ")
                        .append(container.getClass()).toString());
            }
            // The iterator is drained, so the caller's iterator is left exhausted.
            Iterator iterator = (Iterator) container;
            while (iterator.hasNext()) {
                ((ArrayList) this.value).add(iterator.next());
            }
        }
    }

    /**
     * Answers false when the preferences couldn't be loaded, when the key is absent, or when the
     * read throws for any reason.
     */
    public boolean getFlag(String key) {
        try {
            SharedPreferences preferences = (SharedPreferences) this.value;
            if (preferences == null) {
                return false;
            }
            return preferences.getBoolean(key, false);
        } catch (Throwable e) {
            return false;
        }
    }

    public Set<Registration> getRegistrations() {
        // Returns a read-only view of the live set, not a copy, so later additions to the set show
        // through it.
        synchronized ((Set) this.value) {
            return Collections.unmodifiableSet((Set) this.value);
        }
    }

    // Lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked at run time, so the original throwable is rethrown
        // as is. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(x) and the compiler sees that path end.
        throw (T) thrown;
    }
}

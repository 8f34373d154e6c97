package com.fenvozo.smartlink;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenvozo.smartlink.auth.PlayServicesInstalled;
import com.fenvozo.smartlink.network.SpiceServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README, "Start"): starts the manifest's launcher activity as Android would,
 * follows the screens it opens, and for the screen that stays prints its visible texts and saves
 * target/start-N.png. -Dstart.clicks=id1,id2 taps those views in turn, each on the screen then shown.
 * Not a test: its name is outside Surefire's patterns, so only -Dtest=StartApp runs it. The device
 * has Google Play services (PlayServicesInstalled), as the app expects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayServicesInstalled.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SpiceServices.bind(app);
        // Resolves the manifest's launcher activity the way Android does for the app icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        // Sets the component so that buildActivity gets the resolved class.
        launch.setClassName(app, launcher.activityInfo.name);
        Activity activity = follow(launch);
        // An empty property gives one empty id, which is skipped.
        for (String id : System.getProperty("start.clicks", "").split(",")) {
            // activity is null once an opened class is not in the build, so later taps are
            // skipped.
            if (id.isEmpty() || activity == null) continue;
            System.out.println("-- tap " + id);
            // Ids are resource names from the app's package, looked up at run time.
            activity.findViewById(activity.getResources().getIdentifier(id, "id", app.getPackageName())).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A tap that opens no activity shows the same screen again, with a new picture.
            activity = next == null ? show(activity) : follow(next);
        }
    }

    /** Starts the intent's activity and each one it opens while finishing, and shows the last. */
    private Activity follow(Intent intent) throws Exception {
        // Follows only activities that finish as they start. One that stays, or that opens
        // nothing, is shown.
        while (true) {
            Class<? extends Activity> type;
            try {
                // The lookup fails when the target class is absent, which ends the chain with
                // null.
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("-- opens " + intent.getComponent().getClassName() + ", not in the build yet");
                return null;
            }
            System.out.println("-- start " + type.getName());
            // setup drives the activity to visible, as on a device.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                return show(activity);
            }
            intent = next;
        }
    }

    private Activity show(Activity activity) throws Exception {
        // the screen's requests answer on the main looper: give them three seconds
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // Only the latest dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Uses the laid-out size of the decor view. NATIVE graphics mode makes draw render real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Pictures are numbered across the run: start-1.png, start-2.png and so on.
        File file = new File("target", "start-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture " + file.getAbsolutePath());
        return activity;
    }

    private static void printTexts(View view) {
        // Hidden views and their children print nothing.
        if (!view.isShown()) return;
        // Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

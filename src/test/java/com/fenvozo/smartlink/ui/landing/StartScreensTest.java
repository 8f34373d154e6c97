/*
 * Walks the app's first screens under Robolectric. The activity that the manifest marks as the
 * launcher is found through the package manager and started. It must forward to the welcome
 * screens and finish, and continuing there must open the landing screen. A second test checks that
 * the landing screen's demo button switches demo mode on in preferences and opens the group list.
 */
package com.fenvozo.smartlink.ui.landing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ui.help.WelcomeScreensActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    @Test
    public void launcherWithoutAccountOpensWelcomeThenLanding() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher activity is resolved from an ACTION_MAIN/CATEGORY_LAUNCHER intent limited
        // to this package, so the test follows whichever activity the manifest declares rather
        // than a hard-coded class.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // setup() runs create, start and resume, so any activity the splash starts during those
        // callbacks is already recorded when the next line reads it.
        Activity splash = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class)).setup().get();

        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeScreensActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The welcome screen is built from the exact intent the splash sent, so any extras it
        // carried reach the welcome screen.
        Activity welcome = Robolectric.buildActivity(WelcomeScreensActivity.class, next).setup().get();
        welcome.findViewById(R.id.continue_button).performClick();
        assertEquals(LandingActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void demoButtonOpensGroupListInDemoMode() {
        Activity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.demo_button).performClick();

        // isDemoMode reads the flag back through the landing activity's context, after the click
        // has stored it.
        assertTrue(AppPreferences.isDemoMode(landing));
        assertEquals("com.fenvozo.smartlink.ui.group.GroupListActivity",
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }
}

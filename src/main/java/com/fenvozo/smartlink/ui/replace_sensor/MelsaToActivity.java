/*
 * Hosts the replace-sensor flow for one Group, passed in the intent under "melsaToGroup". On a
 * fresh start, onCreate adds MelsaToStep1Fragment into R.id.frame_layout and shows a warning that
 * can send the user to TempReportActivity instead. Each resume reads the current step fragment as
 * a StatefulFragment to fill the help panel. The help toolbar slides the content down, and the
 * next finger lift anywhere slides it back. While the panel is open, setViewTreeEnabled disables
 * the step views and records their earlier states in savedEnabledStates, then restores those
 * states on close. Back and the up button both go through confirmExit's quit dialog before
 * finishing.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.melsato.carousel.ActivityCheckClickListener;
import app.melsato.carousel.ActivityCheckClickListener2;
import app.melsato.carousel.ActivityCheckClickListener3;
import app.melsato.carousel.ActivityCheckClickListener4;
import app.melsato.carousel.EliwellSearchFragment;
import app.ui.ConnectionActivity;
import app.ui.TitledDialogBuilder;
import app.data.AppPreferences;

import com.lokalise.sdk.LokaliseContextWrapper;
import com.fenvozo.smartlink.FragmentHelp;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.ScotHelpToolbar;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.service.device.DeviceService;
import com.fenvozo.smartlink.ui.reports.TempReportActivity;

import ui.controls.ButtonsHiddenState;
import ui.controls.ButtonsVisibleState;
import ui.controls.StatefulFragment;

import java.util.HashMap;
import java.util.Map;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.api.ApiCallback;

public class MelsaToActivity extends ConnectionActivity {

    public static final int DEFAULT_MODE = 0;

    /**
     * Set to this activity in onCreate; setHelpContent resolves the state string resource through
     * it.
     */
    public Context activityContext;
    public View fragmentContainer;
    public View contentView;

    /**
     * Both help references are looked up again in every onResumeFragments, so they are null until
     * the first resume.
     */
    public FragmentHelp helpFragment;
    public ScotHelpToolbar helpToolbar;
    /**
     * True from the toolbar click that slides the panel open until the next ACTION_UP in
     * dispatchTouchEvent; it guards against starting a second open animation.
     */
    public boolean helpPanelOpen = false;
    public Button helpButton1;
    public Button helpButton2;
    public Button helpButton3;
    public Button helpButton4;
    /**
     * Set both here and in onCreate; getHelpTitleRes returns it.
     */
    public Integer helpTitleRes = R.string.replace_sensor_help;

    /**
     * One request object reused by every loadGroups call.
     */
    public GroupApi.GetGroupsRequest groupRequest = new GroupApi.GetGroupsRequest();
    public Group group = null;

    /**
     * Filled only while views are being disabled: view mapped to its state just before disabling
     * (clickable for Buttons, enabled otherwise). Cleared after each enable pass and before each
     * disable pass, so entries never outlive one open/close cycle.
     */
    public Map<View, Boolean> savedEnabledStates = new HashMap<>();

    /**
     * Marker type with no members; confirmExit casts any non-null target to tasks.PageRefreshTask,
     * so only that type can be passed.
     */
    public interface BackNavigationTarget {}

    /**
     * Runs at the end of onCreate and again after each successful group load.
     */
    public void syncDevices() {

        // Skips the DeviceService refresh when this instance is also a WcsLogoutActivity, but
        // still shows the network dialog and banner.
        if (!((Object) this instanceof WcsLogoutActivity)) {
            Intent intent = DeviceService.refreshDataIntent(this);
            startService(intent);
        }

        showNoNetworkDialog();
        // The banner state comes from the stored group-connected preference, not from the groups
        // just loaded.
        showConnectionBanner(AppPreferences.isGroupConnected(this));

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View view = getCurrentFocus();

        // Any finger lift closes an open panel: it animates translationY from the help view's
        // height back to 0 over 500 ms, the reverse of the open animation in onResumeFragments.
        if (event.getAction() == MotionEvent.ACTION_UP && helpPanelOpen) {
            helpPanelOpen = false;
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,
                    "translationY", new float[] { helpFragment.getView()
                    .getHeight(), 0f });
            animator.setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Views are re-enabled only when the slide finishes, so controls stay inert
                    // while the content is still moving.
                    setViewsEnabled(true);
                    helpToolbar.setEnabled(true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            // Launch animation
            animator.start();
        }

        // helpPanelOpen was already cleared above, so the lift that closes the panel can also hide
        // the keyboard.
        if (view != null && event.getAction() == MotionEvent.ACTION_UP
                && view instanceof EditText && !helpPanelOpen) {
            int touchPosition[] = new int[2];
            view.getLocationOnScreen(touchPosition);
            // Converts the raw screen point into the focused view's parent coordinates. Example:
            // view left = 20, screen x = 100, raw x = 50 gives 50 + 20 - 100 = -30, which is below
            // left, so the keyboard is hidden; raw x = 150 gives 70, inside the view.
            float x = event.getRawX() + view.getLeft() - touchPosition[0];
            float y = event.getRawY() + view.getTop() - touchPosition[1];

            if (x < view.getLeft() || x > view.getRight() || y < view.getTop()
                    || y > view.getBottom()) {
                InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                input.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    public void loadGroups() {
        // Null cache key with 0L duration. On error the callback does nothing, so userGroups keeps
        // its earlier value.
        dwhManager.execute(new CachedSpiceRequest<>(groupRequest, null, 0L), new ApiCallback(this) {
            @Override
            public void onSuccess(Object result) {
                Groups groups = (Groups) result;
                syncDevices();
                groups.getGroupCount();

                // Stored on the application instance for other screens to read.
                SmartlinkApplication.instance.userGroups = groups;
            }

            @Override
            public void onError(SpiceException error) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        helpTitleRes = R.string.replace_sensor_help;
        // Throws if the launching intent has no extras; the Group read here is passed on to both
        // the first step and the report export.
        group = (Group) getIntent().getExtras().getSerializable("melsaToGroup");

        setContentView(R.layout.replace_sensor_activity);

        boolean isInitialState = false;
        // onSaveInstanceState always writes this flag as true, so it is set only after a
        // recreation. The first step is then not added a second time and the warning is not shown
        // again.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("argIsBackNavigation", false)) {
            isInitialState = true;
        }

        // if the fragment is recreating by android system from a previous
        // state, do nothing
        if (isInitialState) {
            Bundle arguments = new Bundle();
            Fragment fragment = new MelsaToStep1Fragment ();
            arguments.putSerializable("melsaToGroup", group);
            fragment.setArguments(arguments);
            FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.frame_layout, fragment,
                    fragment.getClass().getCanonicalName());
            // commitAllowingStateLoss lets the add go through even after state was saved;
            // executePendingTransactions then applies it right away, so the fragment is in place
            // before later lookups of R.id.frame_layout.
            fragmentTransaction.commitAllowingStateLoss();
            // get reference to the root FragmentManager and
            // trigger fragmentTransaction
            fragmentManager = getSupportFragmentManager();
            fragmentManager.executePendingTransactions();
        }

        Toolbar topBar = findViewById(R.id.toolbar);

        setSupportActionBar(topBar);
        ActionBar appBar = getSupportActionBar();
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setHomeButtonEnabled(true);
        appBar.setTitle(R.string.replace_sensor_navbar_title);

        if (isInitialState) {
            // Choosing export opens the temperature report for the same group and ends this flow;
            // the negative button only dismisses the dialog and stays here.
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent exportIntent = new Intent(getApplicationContext(), TempReportActivity.class);
                    exportIntent.putExtra("temperatureReportGroup", group);
                    startActivity(exportIntent);
                    finish();
                }
            };
            TitledDialogBuilder dialogbuilder = new TitledDialogBuilder(this, null, null);
            dialogbuilder.setTitleResource(R.string.replace_sensor_warning_popup_title);
            dialogbuilder.setMessageResource(R.string.replace_sensor_warning_popup_message);
            dialogbuilder.setNegativeButton(R.string.replace_sensor_warning_popup_continue, null);
            dialogbuilder.setPositiveButton(R.string.replace_sensor_warning_popup_export,
                    okListener);
            dialogbuilder.create().show();
        }

        syncDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow passes no target, so confirming quits without notifying any
                // fragment.
                confirmExit(null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // Looked up on every resume because the step fragment in R.id.frame_layout can change
        // between resumes.
        fragmentContainer = findViewById(R.id.frame_layout);
        contentView = findViewById(R.id.content);
        helpFragment = (FragmentHelp) getSupportFragmentManager().findFragmentById(R.id.fragment_help);

        // The fragment in the frame must be a StatefulFragment or this cast throws. Its default
        // value chooses the help layout and its state value supplies the help text.
        StatefulFragment fragment = (StatefulFragment) getSupportFragmentManager().findFragmentById(R.id.frame_layout);

        if (fragment != null) {
            setHelpContent(fragment.getDefaultValue(),fragment.getStateValue());
        }

        helpToolbar = findViewById(R.id.help_toolbar);

        if (helpToolbar != null) {
            helpToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (helpPanelOpen == false) {
                        helpPanelOpen = true;

                        // Slides the content down by the help view's height to reveal the panel;
                        // that view must already be laid out for getHeight to be non-zero.
                        ObjectAnimator animator = ObjectAnimator
                                .ofFloat(contentView, "translationY",
                                        new float[] { 0f, helpFragment.getView()
                                        .getHeight() });
                        animator.setDuration(500);
                        // Launch animation
                        animator.start();

                        setViewsEnabled(false);
                        helpToolbar.setEnabled(false);
                    }
                }
            });
        }

        helpButton1 = findViewById(R.id.help_button1);
        helpButton2 = findViewById(R.id.help_button2);
        helpButton3 = findViewById(R.id.help_button3);
        helpButton4 = findViewById(R.id.help_button4);

        // Carousel click listeners are attached only for mode 2, the mode that shows the buttons
        // in setHelpContent.
        if (fragment != null && fragment.getDefaultValue() == 2) {
            helpButton1.setOnClickListener(new ActivityCheckClickListener(this));
            helpButton2.setOnClickListener(new ActivityCheckClickListener2(this));
            helpButton3.setOnClickListener(new ActivityCheckClickListener3(this));
            helpButton4.setOnClickListener(new ActivityCheckClickListener4(this));
        }
    }

    public void setHelpContent(int defaultMode, int stateMode) {
        if (helpFragment == null) {
            return;
        }
        // mode 1 and 2 select the help layout; other modes keep the current one
        if (defaultMode == 1) {
            helpFragment.helpState = new ButtonsHiddenState(helpFragment.helpLayout);
        } else if (defaultMode == 2) {
            helpFragment.helpState = new ButtonsVisibleState(helpFragment.helpLayout);
        }
        // A positive stateMode is used as a string resource id; zero or below leaves the help text
        // unchanged.
        if (stateMode > 0) {
            ((TextView) helpFragment.helpState.scheduleViews.txtView).setText(activityContext.getString(stateMode));
        }
    }

    public void confirmExit(final BackNavigationTarget target) {

        DialogInterface.OnClickListener recycleOperation = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A non-null target is notified before the activity finishes: carousel work is
                // cancelled, or the step fragment gets onStateChanged.
                if (target != null) {
                    tasks.PageRefreshTask task = (tasks.PageRefreshTask) target;
                    // kind 9 belongs to the carousel screen, any other to a step fragment
                    switch (task.kind) {
                        case 9:
                            ((EliwellSearchFragment) task.owner).viewModel.cancelWork();
                            break;
                        default:
                            ((StatefulFragment) task.owner).onStateChanged();
                            break;
                    }
                }
                MelsaToActivity.this.finish();
            }
        };
        TitledDialogBuilder dialogbuilder = new TitledDialogBuilder(this, null, null);
        dialogbuilder.setMessageResource(R.string.replace_sensor_back_popup_title);
        dialogbuilder.setNegativeButton(R.string.replace_sensor_back_popup_continuebutton, null);
        dialogbuilder.setPositiveButton(R.string.replace_sensor_back_popup_quitbutton, recycleOperation);
        dialogbuilder.create().show();
    }


    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase));
    }

    /**
     * Clearing before the disable pass keeps stale entries from an earlier cycle out of the map.
     * Clearing after the enable pass drops entries once they have been restored.
     */
    public void setViewsEnabled(boolean enabled) {
        if (enabled) {
            setViewTreeEnabled(fragmentContainer, enabled);
            savedEnabledStates.clear();
        } else {
            savedEnabledStates.clear();
            setViewTreeEnabled(fragmentContainer, enabled);
        }
    }

    public final void setViewTreeEnabled(View v, boolean enabled) {
        boolean passedEnabled = enabled;

        if (enabled) {
            // Example: an EditText already disabled is recorded as false while disabling, so the
            // enable pass leaves it disabled. A view missing from the map is simply enabled.
            if (savedEnabledStates.containsKey(v) && !savedEnabledStates.get(v)) {
                // do not enable views that were disabled before we started to
                // disable things
                passedEnabled = false;
            }
        } else {
            // overwrite any value that may be there from a previous call --
            // this one was the most recent!
            savedEnabledStates.put(v, v instanceof Button ? v.isClickable()
                    : v.isEnabled());
        }
        // Buttons toggle clickability, not the enabled flag, which matches what was recorded for
        // them above.
        if (v instanceof Button) {
            v.setClickable(passedEnabled);
        } else {
            v.setEnabled(passedEnabled);
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children receive the caller's original flag, not passedEnabled, so each child is
                // restored from its own recorded state even if its parent stays disabled.
                setViewTreeEnabled(((ViewGroup) v).getChildAt(i), enabled);
            }
        }
    }

    public int getHelpTitleRes() {
        return helpTitleRes;
    }

    @Override
    public void onBackPressed() {
        StatefulFragment fragment = (StatefulFragment)getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Wraps whatever fragment is in the frame, which may be null, so confirming can notify it
        // before the activity finishes.
        confirmExit(new tasks.PageRefreshTask(fragment));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null)
            outState = new Bundle();

        // Marks any later recreation so onCreate skips the first-step add and the warning dialog.
        outState.putBoolean("argIsBackNavigation", true);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}

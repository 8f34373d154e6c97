/*
 * Main group list screen: it answers the list fragment's callbacks by opening the detail,
 * emergency-light or sign-up screens, and it runs a seven-step walkthrough built from overlay and
 * card objects. onCreate sets the application name as the title and checks Google Play Services,
 * starting the registration service when they are available, and onStart runs the compatibility
 * and maintenance checks. When loading starts it asks DeviceService to refresh and shows the
 * network and connection state. Sign-up opens for an empty list, when the user must act and after
 * logout, and the last two also finish this activity.
 */
package com.fenvozo.smartlink.ui.group;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.auth.WcsLogoutActivity;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.ui.signup.SignUpActivity;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.fenvozo.smartlink.service.device.DeviceService;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoListActivity;

import app.data.AppPreferences;
import app.ui.ToolbarActivity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.Locale;
import java.util.Objects;

import nd.a_2;
import nd.c_2;
import nd.d_2;
import nd.e_2;
import nd.f_2;

public class GroupListActivity extends ToolbarActivity
        implements GroupListFragment.GroupListListener {

    public static Fragment noGroupDialog;

    /**
     * Builds seven steps in display order: intro, peace of mind, first group, group detail,
     * timeline, custom menu and finish. Each step stores an overlay from a create*Overlay helper
     * in g, a card in e and a view in a: v for steps one, two and seven, v1 for three and four,
     * and the first toolbar image for five and six.
     */
    @Override
    public void showHelpOverlay(View v, View v1) {
        final Resources res = getResources();

        final a_2 ov1 = new a_2(this);
        ov1.g = createCenterOverlay();
        // Demo mode swaps the intro text; the group-detail and finish cards switch the same way.
        ov1.e = createCard(AppPreferences.isDemoMode(this) ?
                R.string.walkthrough_intro_text_demo :
                R.string.walkthrough_intro_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM);
        ov1.a = v;

        final a_2 ov2 = new a_2(this);
        ov2.g = createBottomOverlay();
        ov2.e = createCard(R.string.walkthrough_peaceofmind_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM);
        ov2.a = v;

        final a_2 ov3 = new a_2(this);
        ov3.g = createBottomOverlay();
        ov3.e = createCard(R.string.walkthrough_firstgroup_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM);
        ov3.a = v1;

        final a_2 ov4 = new a_2(this);
        ov4.g = createBottomOverlay();
        ov4.e = createCard(AppPreferences.isDemoMode(this) ?
                R.string.walkthrough_groupdetail_text_demo :
                R.string.walkthrough_groupdetail_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM);
        // Only the fourth step gets an f value, built with 1 and the schneider colour.
        q0.j_2 hlav4 = new q0.j_2(1);
        hlav4.b = res.getColor(R.color.schneider);
        ov4.f = hlav4;
        ov4.a = v1;

        final a_2 ov5 = new a_2(this);
        ov5.g = createTopOverlay();
        ov5.e = createCard(R.string.walkthrough_timeline_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM);
        ov5.a = findFirstImageView();

        // Direction comes from the default locale, not from a view; in RTL the sixth card's
        // gravity is BOTTOM|LEFT, otherwise BOTTOM|RIGHT.
        final boolean isRTL = (TextUtils
                .getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL);

        final a_2 ov6 = new a_2(this);
        ov6.g = createTopOverlay();
        ov6.e = createCard(R.string.walkthrough_menu_custom_text,
                R.string.walktrough_next_button,
                Gravity.BOTTOM |
                        (isRTL ? Gravity.LEFT : Gravity.RIGHT));
        ov6.a = findFirstImageView();

        final a_2 ov7 = new a_2(this);
        ov7.g = createCenterOverlay();
        ov7.e = createCard(AppPreferences.isDemoMode(this) ?
                R.string.walkthrough_finish_text_demo :
                R.string.walkthrough_finish_text,
                R.string.walktrough_close_button,
                Gravity.BOTTOM);
        ov7.a = v;

        e_2.a_2 seqBuilder = new e_2.a_2();
        // The same array is stored in the builder and kept locally for the check below.
        a_2[] overlays = seqBuilder.a = new a_2[]{ov1, ov2, ov3, ov4, ov5, ov6, ov7};
        // 1: the sequence continues through the overlay click listener
        seqBuilder.b = 1;
        // Each step's overlay must not have e set yet, because with b set to 1 that field is
        // filled in below; the create*Overlay helpers here never set e.
        for (a_2 step : overlays) {
            c_2 overlay = step.g;
            if (overlay != null && overlay.e != null) {
                throw new IllegalArgumentException("ContinueMethod.Overlay is chosen as the ContinueMethod, but either default overlay listener is still set OR individual overlay listener is still set, make sure to clear all Overlay listener");
            }
        }
        // Order matters: seq is built from the finished builder and linked both ways with chain
        // before the per-step values are assigned and chain.d() runs.
        e_2 seq = new e_2(seqBuilder, null);

        final a_2 chain = new a_2(this);
        chain.h = seq;
        seq.d = chain;
        if (seq.b == 1) {
            for (a_2 step : seq.a) {
                // Each overlay gets its own d_2, and all of them share the one seq.
                step.g.e = new d_2(seq);
            }
        }
        for (a_2 step : seq.a) {
            // Steps five and six always have a view, since findFirstImageView falls back to the
            // toolbar, but a null v or v1 stops the walkthrough here.
            Objects.requireNonNull(step.a, "Please specify the view using 'playLater' method");
        }
        chain.d();
    }

    @Override
    public void onLoadingStarted() {
        // The refresh is requested for every instance except a WcsLogoutActivity.
        if (!((Object) this instanceof WcsLogoutActivity)) {
            startService(DeviceService.refreshDataIntent(this));
        }

        // The network dialog and the banner run on each loading start, the banner following the
        // stored connection flag.
        showNoNetworkDialog();

        showConnectionBanner(AppPreferences.isGroupConnected(this));
    }

    /**
     * Top, center and bottom overlays share the background colour and set b and c true; they
     * differ only in d = 1 here, d = 2 for the bottom one, and f = 0 with no d for the center one.
     */
    public final c_2 createTopOverlay() {
        Resources res = getResources();
        c_2 overlay = new c_2();
        overlay.a = res.getColor(R.color.overlay_background);
        overlay.d = 1;
        overlay.b = true;
        overlay.c = true;
        return overlay;
    }

    public final c_2 createCenterOverlay() {
        Resources res = getResources();
        c_2 overlay = new c_2();
        overlay.a = res.getColor(R.color.overlay_background);
        overlay.f = 0;
        overlay.b = true;
        overlay.c = true;
        return overlay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        getSupportActionBar()
                .setTitle(AppPreferences.getApplicationName(this));

        checkPlayServices();
    }

    public final View findFirstImageView() {
        // Scans the toolbar's children in order and returns the first ImageView, or the toolbar
        // itself when there is none, so the walkthrough always has a view to use as long as
        // R.id.toolbar exists.
        Toolbar toolbar = findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageView) {
                return v;
            }
        }
        return toolbar;
    }

    public final c_2 createBottomOverlay() {
        Resources res = getResources();
        c_2 overlay = new c_2();
        overlay.a = res.getColor(R.color.overlay_background);
        overlay.d = 2;
        overlay.b = true;
        overlay.c = true;
        return overlay;
    }

    /**
     * Inflates the blue card without a parent and sets its message and button texts, then wraps it
     * with a transparent colour, c false, the given gravity and a 400 ms fade-in that keeps its
     * final state.
     */
    public final f_2 createCard(final int messageId,
                                      final int buttonId,
                                      final int gravity) {
        final Resources res = getResources();
        final LayoutInflater inflater = getLayoutInflater();
        ViewGroup card = (ViewGroup) inflater
                .inflate(R.layout.blue_card, null, false);
        ((TextView) card.findViewById(R.id.blue_card_message))
                .setText(messageId);
        ((TextView) card.findViewById(R.id.blue_card_button))
                .setText(buttonId);

        f_2 blueCard = new f_2();

        blueCard.e = card;
        blueCard.a = res.getColor(android.R.color.transparent);
        blueCard.c = false;
        blueCard.d = gravity;

        Animation entranceAnimation = new AlphaAnimation(0f, 1f);
        entranceAnimation.setDuration(400);
        entranceAnimation.setFillAfter(true);
        blueCard.b = entranceAnimation;

        Animation disappearingAnimation = new AlphaAnimation(1f, 0f);
        disappearingAnimation.setDuration(300);
        disappearingAnimation.setFillAfter(true);

        return blueCard;
    }

    @Override
    public void showGroupMenu(Groups argGroups, Group group, View column) {
        Intent intent;
        // Groups with merged emergency lights open the emergency-light list with no extras; the
        // others open GroupDetailActivity with the group under "argGroup", which that screen
        // requires.
        if (group.hasMergedEmergencyLights()) {
            intent = new Intent("android.intent.action.EDIT", null,
                this, GarveRoListActivity.class);
        } else {
            intent = new Intent("android.intent.action.EDIT", null,
                    this, GroupDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("argGroup", group);
            intent.putExtras(bundle);
        }

        startActivity(intent);
    }

    @Override
    public void onEmptyState() {
        Intent intent = new Intent("android.intent.action.VIEW")
                .setClass(this, SignUpActivity.class);
        Bundle bundle = new Bundle();
        // tc_link is stored as a serializable Boolean TRUE; onUserActionRequired opens the same
        // screen without it.
        bundle.putSerializable("tc_link",
                Boolean.TRUE);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.group_list_activity;
    }

    @Override
    public int getMenuId() {
        return R.id.view_group_action;
    }

    @Override public void onGroupsLoaded(Groups argGroups) {
    }

    @Override
    public void onUserActionRequired() {
        Intent intent = new Intent("android.intent.action.VIEW")
                .setClass(this, SignUpActivity.class);
        startActivity(intent);
        // Finishing removes this list from the back stack, so Back from sign-up does not return to
        // it.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only at creation, so both checks repeat when the user returns
        // to the list.
        checkCompatibility();
        checkMaintenance();
    }

    private boolean checkPlayServices() {
        // Get availability of Google Play Services
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        // The installed services are compared against the client library's own minimum version
        // code.
        int resultCode =
                apiAvailability.isGooglePlayServicesAvailable(this,
                        GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // 0 means the services are available
        if (resultCode != 0) {
            // A resolvable error shows the Play Services dialog with request code 9000 and keeps
            // the activity; any other error closes it.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000, null).show();
            } else {
                finish();
            }

            return false;
        } else {
            // Only when the services are available is the registration check service started.
            startService(new Intent("com.fenvozo.smartlink.gcm.ACTION_GCM_CHECK_REGISTRATION")
                    .setClass(GroupListActivity.this, WcsRegistrationIntentService.class));
            return true;
        }
    }

    @Override
    public void onUserLoggedOut() {
        Intent intent = new Intent("android.intent.action.VIEW").setClass(this, SignUpActivity.class);
        // This boolean extra is set only here, which sets the logout launch apart from the other
        // two sign-up intents.
        intent.putExtra("qksdhhqfvnkjahsd", true);
        startActivity(intent);
        finish();
    }
}

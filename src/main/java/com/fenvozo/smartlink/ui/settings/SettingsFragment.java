/*
 * Shows the settings menu and forwards each button tap to the hosting activity through
 * SettingsListener, which onAttach requires the activity to implement. Two AppPreferences flags,
 * read once when the view is created, decide whether the pricing and electrician buttons are
 * shown. The groups button is enabled from connection, backend and upgrade state.
 * updateButtonStates sets it when the view is built and again whenever StateReceiver gets a
 * connection or upgrade broadcast. The receiver listens only between onResume and onPause.
 */
package com.fenvozo.smartlink.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.service.device.DeviceService;

import app.data.AppPreferences;
import app.ui.BaseFragment;

public class SettingsFragment extends BaseFragment
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set in onAttach and cleared in onDetach; the click handlers call it with no null check.
     */
    public SettingsListener listener;
    /**
     * Kept as a field so updateButtonStates can change it after the view is built.
     */
    public Button groupsButton;
    /**
     * Created in onCreate, before onResume registers it.
     */
    public StateReceiver stateReceiver;

    /**
     * Actions the hosting activity must provide; each menu button calls exactly one of them.
     */
    public interface SettingsListener
    {
        void openAccount();
        void openGroups();
        void openPricing();
        void openElectrician();
        void openAbout();
        void logout();
        void openTerms();
        void openMyInstallation();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        
        view.findViewById(R.id.account_settings_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.openAccount();
            }
        });
        
        groupsButton = view.findViewById(R.id.group_settings_button);
        groupsButton.setOnClickListener(new View.OnClickListener()
        {  
            @Override
            public void onClick(View v)
            {
                listener.openGroups();
            }
        });
        
        // isLoaded is read only here, so the pricing button keeps this visibility until the view
        // is created again.
        if(AppPreferences.isLoaded == true)
        {
            view.findViewById(R.id.pricing_settings_button).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.pricing_settings_button).setVisibility(View.GONE);
        }
        
        // The click listener is attached even while the button is hidden; a hidden button gets no
        // taps.
        view.findViewById(R.id.pricing_settings_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.openPricing();
            }
        });
        
        // The electrician button follows the same pattern, driven by isRefreshing.
        if(AppPreferences.isRefreshing == true)
        {
            view.findViewById(R.id.electrician_settings_button).setVisibility(View.VISIBLE);
        }
        else
        {
            view.findViewById(R.id.electrician_settings_button).setVisibility(View.GONE);
        }
        
        view.findViewById(R.id.electrician_settings_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.openElectrician();
            }
        });
        
        
        view.findViewById(R.id.about_button).setOnClickListener(new View.OnClickListener()
        {  
            @Override
            public void onClick(View v)
            {
                listener.openAbout();
            }
        });
        
        view.findViewById(R.id.terms_button).setOnClickListener(new View.OnClickListener()
        {  
            @Override
            public void onClick(View v)
            {
                listener.openTerms();
            }
        });
        
        view.findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() 
        {  
            @Override
            public void onClick(View v) 
            {
                listener.logout();

            }
        });

        view.findViewById(R.id.my_installation_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.openMyInstallation();
            }
        });

        // Sets the groups button's first state; groupsButton must already be assigned above.
        updateButtonStates();
        return view;
    }
    
    /**
     * Enables the groups button only when the group is connected, no backend issue is stored and
     * no site upgrade is pending. For example, connected with an upgrade pending leaves it
     * disabled. It reads through getActivity, so it must run while the fragment is attached.
     */
    public final void updateButtonStates() 
    {
        boolean connected = AppPreferences.isGroupConnected(getActivity());
        boolean othersIssue = AppPreferences.hasBackendIssue(getActivity());
        boolean hasUpgrade = AppPreferences.hasSiteUpgrade(getActivity());
        groupsButton.setEnabled(connected && !othersIssue && !hasUpgrade);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try 
        {
            // A host that does not implement the interface fails here with a message naming it,
            // instead of failing on the first tap.
            listener = (SettingsListener)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement SettingsListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        stateReceiver = new StateReceiver();
    }

    @Override
    public void onDetach()
    {
        // Cleared so the fragment holds no reference to the detached activity.
        listener = null;
        super.onDetach();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        // One unregister call removes the receiver for both filters it was registered with.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
        // Registered with two filters so that connection and upgrade changes reach the same
        // receiver, only while the fragment is resumed.
        localBroadcaster.registerReceiver(stateReceiver, DeviceService.connectionStateFilter());
        localBroadcaster.registerReceiver(stateReceiver, DeviceService.upgradeStateFilter());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        ((SmartlinkApplication) getActivity().getApplication()).trackScreen(R.string.screen_settings);
    }

    /**
     * Re-reads the stored state on each matching broadcast instead of using the intent's extras.
     */
    public class StateReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only these two actions refresh the button; any other action that reaches the
            // receiver is ignored.
            if ("com.fenvozo.smartlink.service.device.BROADCAST_SL_CONNECTION_STATE_CHANGED".equals(action)
                    || "com.fenvozo.smartlink.service.device.BROADCAST_SL_UPGRADE_STATE_CHANGED".equals(action))
            {
                updateButtonStates();
            }
        }
    }
}

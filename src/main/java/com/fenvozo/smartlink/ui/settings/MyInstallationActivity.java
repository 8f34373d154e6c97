/*
 * Lists the devices of the user's installation, each with the groups its meters belong to. onStart
 * requests the installation through dwhManager. On success the result goes to DeviceAdapter, which
 * builds its own sorted copy and refreshes the RecyclerView, and the progress bar is hidden. Each
 * row shows a status chip, the device key and a collapsible meter list. The expand, row-tap and
 * delete listeners in this package read the adapter, this activity and the holder's public fields.
 */
package com.fenvozo.smartlink.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.device.DeviceMonitoringStatus;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.model.group.MyInstallation;
import com.fenvozo.smartlink.model.group.MyInstallation.Device;
import com.fenvozo.smartlink.model.group.MyInstallation.Meter;
import com.fenvozo.smartlink.network.demo.api.DemoApi;
import com.fenvozo.smartlink.network.dwh.api.MyInstallationAPI;

import app.api.ApiCallback;
import app.data.AppPreferences;
import demo.DemoApiProvider;
import app.settings2.DeviceMeterComparator;
import com.octo.android.robospice.request.CachedSpiceRequest;
import app.ui.ConnectionActivity;
import views.InflateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyInstallationActivity extends ConnectionActivity
{
    public static final int DEFAULT_INDEX = 0;
    /**
     * Last installation received; onSaveInstanceState writes it to the saved state and onCreate
     * reads it back after recreation.
     */
    public MyInstallation installation;
    public DeviceAdapter adapter;
    public View progressBar;
    /**
     * Built once in onCreate and reused by every loadInstallation call.
     */
    public MyInstallationAPI.GetMyInstallationRequest api;
    public ActionBar actionBar;
    public Group.GroupNameComparator groupNameComparator = new Group.GroupNameComparator();
    public RecyclerView deviceList;

    /**
     * Wraps the request in a CachedSpiceRequest with a null cache key and a duration of 0. The
     * callback stores the result, feeds it to the adapter and hides the progress bar. Because
     * onStart calls this, each return to the screen reloads the list.
     */
    public void loadInstallation()
    {
        dwhManager.execute(new CachedSpiceRequest<>(api, null, 0),
                new ApiCallback<MyInstallation>(this)
        {
            @Override
            public void onSuccess(MyInstallation result)
            {
                Groups mygroups = SmartlinkApplication.instance.userGroups;
                installation = result;
                adapter.setInstallation(installation);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before the toolbar, progress bar and list are looked up below.
        setContentView(R.layout.my_installation_fragment);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up button and title are set only when a bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.settings_my_installation_title));
        }
        api = new MyInstallationAPI.GetMyInstallationRequest();
        progressBar = findViewById(R.id.settings_group_list_progressbar);

        // Reads back the installation stored under the same key by onSaveInstanceState.
        if (savedInstanceState != null
                && savedInstanceState.getSerializable("myInstallation") != null)
        {
            installation = (MyInstallation) savedInstanceState.getSerializable("myInstallation");
        }

        deviceList = findViewById(R.id.my_installation_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        deviceList.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty installation, so the list shows no rows until
        // loadInstallation succeeds.
        adapter = new DeviceAdapter();
        deviceList.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // putSerializable requires MyInstallation to be Serializable; the key matches the one read
        // in onCreate.
        outState.putSerializable("myInstallation", installation);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        getSmartlinkApplication().trackScreen(R.string.screen_settings_groups);
        loadInstallation();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The toolbar's up button behaves like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Each position maps to deviceKeys.get(position) and then to that key's device in the
     * adapter's own installation copy.
     */
    public class DeviceAdapter extends RecyclerView.Adapter
    {
        public class DeviceViewHolder extends RecyclerView.ViewHolder
        {
            public Device device;
            public ImageView statusChip;
            public TextView macAddressText;
            public ToggleButton expandButton;
            public LinearLayout meterList;
            public Button deleteButton;
            public TableRow tableRow;

            public DeviceViewHolder(View v)
            {
                super(v);
            }
        }

        /**
         * Gives the listeners in this package access to the enclosing activity and its deviceList.
         */
        protected MyInstallationActivity getActivity()
        {
            return MyInstallationActivity.this;
        }

        /**
         * This copy is separate from the activity's installation field and holds only meters
         * matched to a user group.
         */
        public MyInstallation installation = new MyInstallation();
        public List<String> deviceKeys = new ArrayList<>();

        /**
         * Rebuilds the copy from i. Device keys are sorted ignoring case, so "b1" and "A2" become
         * "A2", "b1", and each device keeps its availability. A meter is kept only if its meterId
         * equals a channel id in one of the user's groups. Each group is recorded once per device,
         * so a second meter of the same group on that device is dropped. Meters matching no group
         * are left out, and each kept meter carries its group for binding.
         */
        public void setInstallation(MyInstallation i)
        {
            installation = new MyInstallation();
            deviceKeys.clear();
            // Clearing and refilling keeps the same list object, whose order defines the row
            // positions.
            deviceKeys.addAll(i.devices.keySet());
            Collections.sort(deviceKeys, String::compareToIgnoreCase);
            Groups groups = SmartlinkApplication.instance.userGroups;
            for(String key : deviceKeys)
            {
                Device dev = i.devices.get(key);
                Device mDevice = new Device(new HashMap<String, Meter>(),dev.isAvailable);
                installation.devices.put(key, mDevice);
                ArrayList<Group> GroupInList = new ArrayList<>();
                for(String subKey : dev.meters.keySet())
                {
                    Meter mySubKey = dev.meters.get(subKey);
                    //find group of this meter
                    for (Group g : groups.getGroups())
                    {
                        for (Channel c : g.getChannels())
                        {
                            if (c.getChannelId().equals(mySubKey.meterId))
                            {
                                if(GroupInList.contains(g) == false)
                                {
                                    GroupInList.add(g);
                                    Meter mMeter = new Meter(mySubKey.meterId, mySubKey.isAvailable);
                                    mMeter.group = g;
                                    mDevice.meters.put(subKey, mMeter);
                                }
                                // A match ends the scan of this group's channels; the search goes
                                // on with the next group.
                                break;
                            }
                        }
                    }
                }
            }
            // One notification after the full rebuild makes every row rebind from the new copy.
            notifyDataSetChanged();
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View deviceInstallationElement = InflateUtils.inflate(parent,
                    R.layout.my_installation_device_list_item, parent, false);
            DeviceViewHolder vh = new DeviceViewHolder(deviceInstallationElement);
            vh.statusChip = deviceInstallationElement.findViewById(R.id.device_connection_status_chip);
            vh.macAddressText = deviceInstallationElement.findViewById(R.id.device_mac_address);
            vh.expandButton = deviceInstallationElement.findViewById(R.id.expand_button);
            vh.meterList = deviceInstallationElement.findViewById(R.id.meterList);
            vh.deleteButton = deviceInstallationElement.findViewById(R.id.bt_delete);
            vh.expandButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.up_down_button));
            vh.tableRow = deviceInstallationElement.findViewById(R.id.tableRow);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            // The row's position picks its key from the sorted list, and the key picks the device.
            final String deviceKey = deviceKeys.get(position);
            holder.device = installation.devices.get(deviceKey);

            // Holders are recycled, so meter rows from an earlier binding are removed before new
            // ones are added.
            holder.meterList.removeAllViews();
            // A new delete listener for each binding ties the button to the device shown now.
            holder.deleteButton.setOnClickListener(new DeleteDeviceClickListener(this, deviceKey));

            ArrayList<Meter> meters = new ArrayList<>(holder.device.meters.values());
            Collections.sort(meters, new DeviceMeterComparator(this, holder));

            for (Meter meter : meters)
            {
                View child = LayoutInflater.from(MyInstallationActivity.this)
                        .inflate(R.layout.img_text_single_line,
                                holder.meterList, false);
                TextView meterText = child.findViewById(R.id.text);
                // setInstallation sets a group on every meter it keeps, so meter.group is present
                // here.
                meterText.setText(meter.group.getLabelText());
                ((ImageView) child.findViewById(R.id.icon)).setImageResource(meter.group.getIconResource(child.getContext()));
                holder.meterList.addView(child);

            }
            //Status chip: green when the device is available and there is no backend issue
            if (holder.device.isAvailable)
            {
                // Creates the shared demo provider on first use.
                if (DemoApiProvider.instance == null)
                {
                    DemoApiProvider.instance = new DemoApiProvider(MyInstallationActivity.this);
                }
                DemoApi demoApi = DemoApiProvider.instance.demoApi;
                demoApi.initialize();
                // The demo seed stands for the backend state in demo mode only.
                boolean backendIssue = AppPreferences.isDemoMode(MyInstallationActivity.this)
                        ? ((DeviceMonitoringStatus) demoApi.objectCache).isBackendIssue()
                        : AppPreferences.hasBackendIssue(MyInstallationActivity.this);
                if (!backendIssue)
                {
                    holder.statusChip.setImageResource(R.drawable.green_radius);
                }
                else
                {
                    holder.statusChip.setImageResource(R.drawable.yellow_radius);
                }
            }
            else
                {
                    // An unavailable device is shown yellow without checking the backend.
                    holder.statusChip.setImageResource(R.drawable.yellow_radius);
                }
            holder.macAddressText.setText(deviceKey);
            // Every bound row starts collapsed. This runs before the new toggle listener is
            // attached, so it cannot start the expand animation. On a recycled holder, the
            // listener from the earlier binding is still attached at this point.
            holder.expandButton.setChecked(false);
            holder.meterList.setVisibility(View.GONE);
            // In demo mode the delete button is disabled and half transparent; it is still hidden
            // below and is shown only later by ExpandToggleListener.
            if (AppPreferences.isDemoMode(MyInstallationActivity.this))
            {
                holder.deleteButton.setEnabled(false);
                holder.deleteButton.setAlpha(0.5f);
            }
            holder.deleteButton.setVisibility(View.GONE);
            // Listeners are attached last, after the row state has been reset.
            holder.expandButton.setOnCheckedChangeListener(new ExpandToggleListener(this, holder));
            holder.tableRow.setOnClickListener(new ExpandClickListener(this, holder));
        }

        @Override
        public int getItemCount()
        {
            // Returns 0 while no installation is set; the count matches deviceKeys because
            // setInstallation adds a device for every key.
            if (installation != null && installation.devices != null)
            {
                return installation.devices.size();
            }
            return 0;
        }

    }
}

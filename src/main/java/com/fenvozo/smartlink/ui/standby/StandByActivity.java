/*
 * Edits one channel's standby threshold: onCreate reads the channel and group id from the extras
 * and fills the field, and save() parses the value and sends it through dwhManager. On success the
 * local channel is updated, the group list is told to refresh, and the screen finishes with
 * RESULT_OK.
 */
package com.fenvozo.smartlink.ui.standby;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelThresholdRequest;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.ui.group.GroupListFragment;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

import app.api.ApiCallback;
import app.ui.ToolbarActivity;

/**
 * The standby threshold of a channel with load status (extras "argChannel" and "StandByGroup",
 * the group id): the value in W below which its load counts as standby, saved through the API.
 * A threshold of 0 turns the standby rules of the group off.
 */
public class StandByActivity extends ToolbarActivity {

    public Channel channel;
    public String groupId;
    public EditText thresholdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = (Channel) getIntent().getSerializableExtra("argChannel");
        groupId = getIntent().getStringExtra("StandByGroup");
        // The drawer icon is turned off, and the home arrow is handled as Back in
        // onOptionsItemSelected.
        drawerToggle.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setTitle(R.string.standby_title);

        thresholdView = findViewById(R.id.standby_threshold);
        // With no threshold the field stays empty, which save() sends as 0.
        if (channel.hasStandbyThreshold()) {
            thresholdView.setText(String.valueOf(channel.getStandbyThreshold()));
        }
        findViewById(R.id.standby_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    public void save() {
        String text = thresholdView.getText().toString().trim();
        final Integer threshold;
        try {
            // Empty text is 0; Integer.valueOf throws for text that is not a number and for values
            // over Integer.MAX_VALUE, for example "3000000000".
            threshold = text.isEmpty() ? 0 : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            // The same "too high" message is shown for any text that does not parse.
            Toast.makeText(StandByActivity.this, R.string.standby_threshold_too_high,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The channel id goes both into the request path, with the group id, and into the body.
        GroupApi.PutChannelThresholdRequest request = new GroupApi.PutChannelThresholdRequest(groupId,
                channel.getChannelId(), new ChannelThresholdRequest(channel.getChannelId(), threshold));
        dwhManager.execute(new CachedSpiceRequest<>(request, null, 0L), new ApiCallback<Void>(this) {
            @Override
            public void onSuccess(Void result) {
                // The local channel changes only after the server accepts the value, then the
                // group list is asked to refresh.
                channel.setStandbyThreshold(threshold);
                GroupListFragment.sendRefreshBroadcast(StandByActivity.this);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(SpiceException error) {
                // On failure the screen stays open with the typed value, so saving can be tried
                // again.
                Toast.makeText(StandByActivity.this, R.string.settings_account_update_failure,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.standby_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like Back, without a result.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Polls for the group identified by mac until one of its temperature channels reports the expected
 * address. Each run issues a group request through the worker's spice manager and hands a
 * GroupPollCallback the shared poll timer, timeout timer and suspended continuation. On a match
 * the callback cancels both timers, stops the spice manager and resumes the continuation with
 * success. A response without a match changes nothing and leaves the next scheduled run, if any,
 * to try again. MelsaToTimeoutTask holds the same continuation and ends the wait with failure if
 * it fires first.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import android.content.Context;

import androidx.work.ListenableWorker;

import app.api.ApiCallback;
import app.api.SpiceManager;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;

import kotlinx.coroutines.CancellableContinuation;
import com.octo.android.robospice.request.CachedSpiceRequest;

import java.util.Timer;
import java.util.TimerTask;

public final class MelsaToPollTask extends TimerTask {
    public final String mac;
    /**
     * Expected address as a number. Channels store addresses as decimal strings, so a targetId of
     * 31 matches the address "31".
     */
    public final long targetId;
    public final Timer pollTimer;
    public final SensorReplacementWorker worker;
    public final Timer timeoutTimer;
    public final CancellableContinuation<ListenableWorker.Result> continuation;

    public MelsaToPollTask(String mac, SensorReplacementWorker worker,
        long targetId, Timer pollTimer, Timer timeoutTimer,
        CancellableContinuation<? super ListenableWorker.Result> continuation) {
        this.mac = mac;
        this.worker = worker;
        this.targetId = targetId;
        this.pollTimer = pollTimer;
        this.timeoutTimer = timeoutTimer;
        // The unchecked cast narrows the wildcard so that resumeWith can be passed a
        // ListenableWorker.Result.
        this.continuation = (CancellableContinuation<ListenableWorker.Result>) continuation;
    }

    @Override public void run() {
        // Create our API request
        GroupApi.GetGroupRequest r = new GroupApi.GetGroupRequest(mac);

        // Call the request
        SpiceManager spiceManager = this.worker.getSpiceManager();
        // Each run creates a new callback, but all of them share the same timers and continuation,
        // so the first response that shows a match ends the polling.
        GroupPollCallback callback =
            new GroupPollCallback(this.targetId, this.pollTimer, this.timeoutTimer, this.worker,
                this.continuation, this.worker.getApplicationContext());
        CachedSpiceRequest request = new CachedSpiceRequest<>(r, null, 0L);
        spiceManager.execute(request, callback);
    }

    public final static class GroupPollCallback extends ApiCallback {
        public final long targetId;
        public final Timer pollTimer;
        public final Timer timeoutTimer;
        public final SensorReplacementWorker worker;
        public final CancellableContinuation<ListenableWorker.Result> continuation;

        public GroupPollCallback(long targetId, Timer pollTimer,
            Timer timeoutTimer,
            SensorReplacementWorker worker,
            CancellableContinuation<? super ListenableWorker.Result> continuation,
            Context context) {
            super(context);
            this.targetId = targetId;
            this.pollTimer = pollTimer;
            this.timeoutTimer = timeoutTimer;
            this.worker = worker;
            this.continuation = (CancellableContinuation<ListenableWorker.Result>) continuation;
        }

        @Override public void onSuccess(Object o) {
            Group result = (Group) o;
            if (result != null) {
                // Only temperature channels with an address are compared. A null result, or a
                // group without such a channel, leaves both timers running.
                for (Channel channel : result.getSensorChannels()) {
                    if (channel.isTemperatureSensor() && channel.getDeviceAddress() != null) {
                        String lastMateId = channel.getDeviceAddress();
                        if (lastMateId.contentEquals(String.valueOf(this.targetId))) {
                            // The channel reports the expected address: stop both timers and succeed
                            this.pollTimer.cancel();
                            this.pollTimer.purge();

                            this.timeoutTimer.cancel();
                            this.timeoutTimer.purge();

                            this.worker.getSpiceManager().stop();

                            // Only the first matching channel resumes the continuation.
                            this.continuation.resumeWith(new ListenableWorker.Result.Success());
                            return;
                        }
                    }
                }
            }
        }
    }
}

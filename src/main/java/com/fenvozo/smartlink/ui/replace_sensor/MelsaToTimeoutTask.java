/*
 * Ends a sensor replacement wait with failure when its timer fires. It cancels and purges that
 * timer, stops the worker's spice manager and resumes the shared continuation with Result.Failure.
 */
package com.fenvozo.smartlink.ui.replace_sensor;

import androidx.work.ListenableWorker;

import kotlinx.coroutines.CancellableContinuation;

import java.util.Timer;
import java.util.TimerTask;

public final class MelsaToTimeoutTask extends TimerTask {
    public final Timer timer;
    public final SensorReplacementWorker worker;
    public final CancellableContinuation<ListenableWorker.Result> continuation;

    public MelsaToTimeoutTask(Timer timer,
        SensorReplacementWorker worker,
        CancellableContinuation<? super ListenableWorker.Result> continuation) {
        this.timer = timer;
        this.worker = worker;
        this.continuation = (CancellableContinuation<ListenableWorker.Result>) continuation;
    }

    @Override public void run() {
        // Only the timer passed in is cancelled here. On success, MelsaToPollTask cancels both its
        // poll timer and this one.
        this.timer.cancel();
        this.timer.purge();

        this.worker.getSpiceManager().stop();

        this.continuation.resumeWith(new ListenableWorker.Result.Failure());
    }
}

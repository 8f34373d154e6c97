/*
 * Timer task that clears the shared alive-check flag and then restarts the activity's backend
 * alive check.
 */
package app.ui;

import java.util.TimerTask;

public class AliveRetryTask extends TimerTask {
  public final ConnectionActivity activity;

  public AliveRetryTask(ConnectionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    ConnectionActivity.aliveCheckRunning = false;
    activity.startAliveCheck();
  }
}

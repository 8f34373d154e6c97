/*
 * Timer task that reruns the given activity's maintenance check when its Timer fires.
 */
package app.ui;

import java.util.TimerTask;

public class MaintenanceRetryTask extends TimerTask {
  public final ConnectionActivity activity;

  public MaintenanceRetryTask(ConnectionActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.checkMaintenance();
  }
}

/*
 * A Runnable that, each time it runs, calls GroupListFragment.sendRefreshBroadcast with the
 * context captured at construction.
 */
package app.group.ui;

import android.content.Context;

import com.fenvozo.smartlink.ui.group.GroupListFragment;

public class DelayedRefreshTask implements Runnable {

    public final Context context;

    public DelayedRefreshTask(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        GroupListFragment.sendRefreshBroadcast(this.context);
    }
}

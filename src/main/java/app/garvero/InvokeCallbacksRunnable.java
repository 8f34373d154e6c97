/*
 * Runnable that postpones a group fetch: when run, it calls PageFragment.fetchGroup with the
 * stored fragment and its failure and success callbacks.
 */
package app.garvero;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class InvokeCallbacksRunnable implements Runnable {
    public final PageFragment owner;
    public final Function0 onFailure;
    public final Function0 onSuccess;

    public InvokeCallbacksRunnable(PageFragment owner, Function0 onFailure, Function0 onSuccess) {
        this.owner = owner;
        this.onFailure = onFailure;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void run() {
        PageFragment owner = this.owner;
        Function0 onFailure = this.onFailure;
        Function0 onSuccess = this.onSuccess;
        // Each stored reference is checked before use, so a null one throws NullPointerException
        // instead of reaching fetchGroup.
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Intrinsics.checkNotNullParameter(onFailure, "$onFailure");
        Intrinsics.checkNotNullParameter(onSuccess, "$onSuccess");
        PageFragment.fetchGroup(owner, onFailure, onSuccess);
    }
}

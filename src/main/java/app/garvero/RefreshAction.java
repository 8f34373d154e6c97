/*
 * Zero-argument Kotlin function that asks the stored PageFragment to poll again when invoked and
 * returns Unit; super(0) records its arity.
 */
package app.garvero;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class RefreshAction extends Lambda implements Function0 {
    public final PageFragment owner;

    public RefreshAction(PageFragment pageFragment) {
        super(0);
        this.owner = pageFragment;
    }

    @Override
    public Object invoke() {
        PageFragment pageFragment = this.owner;
        pageFragment.poll();
        return Unit.INSTANCE;
    }
}

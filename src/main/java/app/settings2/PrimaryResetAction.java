/*
 * A no-argument Kotlin action for ElectricianSettingsFragment that calls sendElectricianUpdate
 * with an empty string and false.
 */
package app.settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PrimaryResetAction extends Lambda implements Function0 {
    public final ElectricianSettingsFragment fragment;

    public PrimaryResetAction(final ElectricianSettingsFragment fragment) {
        // Arity 0 matches Function0.
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        fragment.sendElectricianUpdate("", false);
        // Returning Unit meets the Function0 contract expected by Kotlin callers.
        return Unit.INSTANCE;
    }
}

/*
 * A no-argument Kotlin action that makes the same sendElectricianUpdate("", false) call on
 * ElectricianSettingsFragment as PrimaryResetAction.
 */
package app.settings2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SecondaryResetAction extends Lambda implements Function0 {
    public final ElectricianSettingsFragment fragment;

    /**
     * Arity 0 matches the Function0 interface this class implements.
     */
    public SecondaryResetAction(final ElectricianSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        // The call is identical to PrimaryResetAction.
        fragment.sendElectricianUpdate("", false);
        return Unit.INSTANCE;
    }
}

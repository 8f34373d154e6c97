package app.settings2;

import sa.o_2;

/**
 * Clears the electrician setting by sending an empty value with false.
 */
public final class PrimaryResetAction extends db.i_2 implements cb.a_2 {
    public final ElectricianSettingsFragment fragment;

    public PrimaryResetAction(final ElectricianSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        fragment.sendElectricianUpdate("", false);
        return o_2.a;
    }
}

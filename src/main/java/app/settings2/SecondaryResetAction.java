package app.settings2;

import sa.o_2;

/**
 * Same effect as the primary reset: sends an empty value with false.
 */
public final class SecondaryResetAction extends db.i_2 implements cb.a_2 {
    public final ElectricianSettingsFragment fragment;

    public SecondaryResetAction(final ElectricianSettingsFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        fragment.sendElectricianUpdate("", false);
        return o_2.a;
    }
}

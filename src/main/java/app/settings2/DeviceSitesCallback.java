package app.settings2;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;
import com.fenvozo.smartlink.model.device.DeviceSite;
import com.fenvozo.smartlink.model.device.DeviceSites;

import java.util.Iterator;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Picks the first site whose offer type matches "commercial" ignoring case, or none, and fills the
 * fragment with it.
 */
public final class DeviceSitesCallback extends ApiCallback<DeviceSites> {
    public final AlertDialog dialog;
    public final ElectricianSettingsFragment fragment;

    public DeviceSitesCallback(final AlertDialog dialog, final ElectricianSettingsFragment fragment, final Context context) {
        super(context);
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onFailure(final SpiceException spiceException) {
        // A failed request only closes the dialog; the fragment is not populated.
        this.dialog.dismiss();
    }

    @Override
    public void onSuccess(final DeviceSites list) {
        final ElectricianSettingsFragment fragment = this.fragment;
        final Iterator<DeviceSite> iterator = list.iterator();
        boolean hasSite = iterator.hasNext();
        Object next = null;
        if (!hasSite) {
            next = null;
        }
        else {
            next = iterator.next();
            // Scans in list order and stops at the first match; later commercial sites are
            // ignored.
            while (!gc.m_2.N("commercial", ((DeviceSite)next).getOfferType(), true)) {
                if (!iterator.hasNext()) {
                    next = null;
                    break;
                }
                next = iterator.next();
            }
        }
        // Called even when no site matched, with null, so populate must accept null.
        ElectricianSettingsFragment.populate(fragment, (DeviceSite)next);
        this.dialog.dismiss();
    }
}

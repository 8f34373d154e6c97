/*
 * Accept handler for a terms dialog: stamps the fragment's defaultTerms with a version and the
 * acceptance time, posts it through the fragment's request executor with
 * TermsAndConditionsCallback handling the reply, then closes the dialog.
 */
package app.group.ui;

import android.content.DialogInterface;

import com.octo.android.robospice.request.CachedSpiceRequest;

import com.fenvozo.smartlink.network.dwh.api.TermsAndConditionsApi;
import com.fenvozo.smartlink.ui.group.GroupListFragment;
import com.fenvozo.smartlink.ui.group.TermsAndConditionsCallback;

public class TermsAcceptListener implements DialogInterface.OnClickListener {

    public final GroupListFragment fragment;

    public TermsAcceptListener(GroupListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.defaultTerms.setVersion("3");
        // The acceptance time is epoch milliseconds from the device clock.
        fragment.defaultTerms.setAcceptanceDate(System.currentTimeMillis());
        fragment.getRequestExecutor().execute(
                new CachedSpiceRequest<>(new TermsAndConditionsApi.PostTermsAndConditionsRequest(fragment.defaultTerms), null, 0L),
                new TermsAndConditionsCallback(fragment, fragment.getActivity())
        );
        dialog.dismiss();
    }
}

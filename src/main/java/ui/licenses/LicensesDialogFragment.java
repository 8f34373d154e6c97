package ui.licenses;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertController;

import app.ui.TitledDialogBuilder;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;

import fragment.BaseDialogFragment;

/**
 * Shows open source licenses
 */
public class LicensesDialogFragment extends BaseDialogFragment
{

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        WebView
                web = new WebView(getActivity());
        // Loads the page bundled in the app's assets, so no network is needed.
        web.loadUrl("file:///android_asset/about/open_source_licenses.html");

        TitledDialogBuilder titledDialogBuilder = new TitledDialogBuilder(getActivity(), null, null);
        titledDialogBuilder.setTitle(R.string.about_licenses_title);
        AlertController.AlertParams builder = titledDialogBuilder.params;
        // Setting the view directly with layout id 0 makes the dialog show this WebView instead of
        // inflating a layout.
        builder.mView = web;
        builder.mViewLayoutResId = 0;
        // A null listener means the button only dismisses the dialog.
        titledDialogBuilder.setPositiveButton(R.string.ok, null);
        return titledDialogBuilder.create();
    }

    @Override
    public void onStart()
    {
        // Runs on every start, so returning to the dialog counts again. The application must be a
        // SmartlinkApplication or the cast fails.
        super.onStart();
        ((SmartlinkApplication) getActivity().getApplication()).trackScreen(R.string.screen_licenses);
    }

}

package fragment;

import androidx.fragment.app.DialogFragment;

/**
 * The app's one base of dialog fragments (also imported as fragments., dialog., app.dialog. and
 * app.base.BaseDialogFragment).
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Closes the dialog; allowStateLoss closes it even after the activity saved its state.
     */
    public void dismissDialog(boolean allowStateLoss, boolean fromOnSaveInstanceState) {
        if (allowStateLoss) {
            dismissAllowingStateLoss();
        } else {
            // dismiss() throws IllegalStateException once the activity has saved its state;
            // allowStateLoss avoids that.
            dismiss();
        }
    }
}

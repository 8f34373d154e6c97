/*
 * Handles the user-info save request for UserInfoActivity. On failure it shows a toast and closes
 * the progress dialog, leaving the activity open. On success it stores the returned user, closes
 * the progress dialog, reports RESULT_OK and finishes the activity.
 */
package app.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.ui.signup.UserInfoActivity;

import app.data.AppPreferences;

import com.octo.android.robospice.persistence.exception.SpiceException;

import androidx.appcompat.app.AlertDialog;

import app.api.ApiCallback;

public class UserInfoSaveCallback extends ApiCallback {
   public final UserInfoActivity activity;

   public UserInfoSaveCallback(UserInfoActivity activity, Context context) {
      super(context);
      this.activity = activity;
   }

   @Override
   public void onFailure(SpiceException error) {
      Toast.makeText(this.activity.getApplicationContext(), R.string.settings_groups_save_failure, Toast.LENGTH_SHORT).show();
      UserInfoActivity activity = this.activity;
      // The dialog reference is set to null after dismissing, so a later callback finds none and
      // leaves it alone.
      AlertDialog progressDialog = activity.progressDialog;
      if (progressDialog != null) {
         progressDialog.dismiss();
         activity.progressDialog = null;
      }

   }

   @Override
   public void onSuccess(Object result) {
      // The result must be a User; any other type makes this cast throw ClassCastException.
      User user = (User)result;
      AppPreferences.saveUser(this.activity.getApplicationContext(), user);
      UserInfoActivity activity = this.activity;
      AlertDialog progressDialog = activity.progressDialog;
      if (progressDialog != null) {
         progressDialog.dismiss();
         activity.progressDialog = null;
      }

      // RESULT_OK is reported to the caller before the activity closes.
      this.activity.setResult(Activity.RESULT_OK);
      this.activity.finish();
   }
}

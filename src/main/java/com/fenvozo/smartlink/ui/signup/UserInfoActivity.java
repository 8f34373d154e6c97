package com.fenvozo.smartlink.ui.signup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.user.BusinessEnum;
import com.fenvozo.smartlink.model.user.JobEnum;
import com.fenvozo.smartlink.model.user.User;
import com.fenvozo.smartlink.network.dwh.api.UserApi;
import com.octo.android.robospice.request.CachedSpiceRequest;

import app.ui.ConnectionActivity;
import app.ui.ProgressDialogHelper;
import app.ui.helper.UserInfoSaveCallback;

/**
 * Completes the user's job and business sector; opened from the group list (request code 1) with
 * the user under "USER_INFO" when they are missing. Saving ends with RESULT_OK (UserInfoSaveCallback).
 */
public class UserInfoActivity extends ConnectionActivity implements BusinessFormHelper.FormChangeListener {

    public AlertDialog progressDialog;
    public User user;
    public BusinessFormHelper businessForm;
    public Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        // The same User object is edited and sent whole, so fields not shown here keep their
        // values.
        user = (User) getIntent().getSerializableExtra("USER_INFO");
        saveButton = findViewById(R.id.save_button);
        businessForm = new BusinessFormHelper(findViewById(R.id.user_info_layout), this, user);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Run once at start, so Save starts disabled until the form is valid.
        onFormChanged();
    }

    /** A sector must be chosen, and "other" needs its text. */
    @Override
    public void onFormChanged() {
        // SELECTOR is the placeholder entry. Because of trim(), text of only spaces counts as
        // empty.
        BusinessEnum business = businessForm.getSelectedBusiness();
        saveButton.setEnabled(business != null && business != BusinessEnum.SELECTOR
                && (!business.isRequiresInput() || !businessForm.getPreciseText().trim().isEmpty()));
    }

    /** As in the account settings, the job is written as business owner. */
    public void save() {
        user.setJob(JobEnum.BUSINESS_OWNER.wsKey);
        // Not null here, because Save is enabled only for a chosen sector.
        user.setBusinessSector(businessForm.getSelectedBusiness().wsKey);
        // The text is sent as entered, untrimmed, even for a sector that asks for none.
        user.setOtherSector(businessForm.getPreciseText());
        progressDialog = ProgressDialogHelper.showProgressDialog(this);
        // A null cache key means the answer is not taken from, or kept in, the cache.
        dwhManager.execute(new CachedSpiceRequest<>(new UserApi.UpdateUserRequest(user), null, 0L),
                new UserInfoSaveCallback(this, this));
    }
}

package app.settings2

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.device.DeviceSite
import com.fenvozo.smartlink.model.device.DeviceSiteElectrician
import com.fenvozo.smartlink.model.device.RequestStatus
import com.fenvozo.smartlink.network.dwh.api.DeviceApi.GetSitesRequest
import com.fenvozo.smartlink.network.dwh.api.DeviceApi.PutSiteRequest
import app.ui.BaseFragment
import app.ui.ProgressDialogHelper
import app.ui.SmartlinkDialogFragment
import app.ui.TitledDialogBuilder
import app.ui.binding.PageBinding
import app.api.ApiCallback
import com.octo.android.robospice.persistence.exception.SpiceException as ApiError
import com.octo.android.robospice.request.CachedSpiceRequest as ApiRequest

class ElectricianSettingsFragment : BaseFragment(), SmartlinkDialogFragment {
    private lateinit var binding: PageBinding

    private var site: DeviceSite? = null

    override fun canSave(): Boolean {
        val email = binding.electricianEmail.text?.toString()?.trim() ?: ""
        val currentEmail = site?.electrician?.email?.trim() ?: ""
        val notificationsEnabled = binding.notificationToggle.isChecked
        val currentNotificationsEnabled = site?.electrician?.sendEmail ?: false
        // Returning true lets the host close without saving; it happens only when the email,
        // compared trimmed and case-insensitively, and the toggle both match what the server last
        // returned. Every other branch returns false and keeps the screen open until a dialog or
        // network callback resolves it.
        if (email.equals(currentEmail, true) && notificationsEnabled == currentNotificationsEnabled) {
            return true
        } else if (email.isBlank() && currentEmail.isNotBlank()) {
            showCancelDialog {
                populate(this, site)
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            binding.electricianEmail.error = getString(R.string.sign_up_step1_email_error_invalid)
            binding.electricianEmail.requestFocus()
        } else {
            sendElectricianUpdate(email, notificationsEnabled)
        }

        return false
    }

    fun sendElectricianUpdate(email: String, sendEmail: Boolean) {
        val site = this.site
        if (site != null) {
            // The stored site is copied with a new electrician entry; the third field is passed as
            // null, so the site's current request status is not carried over.
            val newSite = site.copy(electrician = DeviceSiteElectrician(email, sendEmail, null))
            val dialog = ProgressDialogHelper.showProgressDialog(activity)

            // The progress dialog is handed to the callback, which must dismiss it on both success
            // and failure.
            client.execute(ApiRequest(PutSiteRequest(newSite), null, 0L), SiteSaveCallback(dialog, this, requireContext()))
        }
    }

    /**
     * The listener runs only on the positive button; the negative button just closes the dialog.
     */
    fun showCancelDialog(listener: () -> Unit) {
        val b = TitledDialogBuilder(requireContext(), null, null)

        b.setTitleResource(R.string.settings_electrician_cancel_request)
        b.setMessageResource(R.string.settings_electrician_cancel_request_prompt)

        b.setNegativeButton(R.string.no, null)
        b.setPositiveButton(R.string.yes, DialogInterface.OnClickListener { _, _ -> listener() })

        b.show()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = PageBinding.inflate(inflater, container, false)

        binding.electricianEmail.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Clear any previous error when the text changes
                binding.electricianEmail.error = null
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        binding.cancelButton.setOnClickListener {
            showCancelDialog {
                populate(this, site)
            }
        }

        // The form is filled only when the sites request returns; until then the fragment's site
        // stays null and canSave compares against empty values.
        val dialog = ProgressDialogHelper.showProgressDialog(activity)

        client.execute(ApiRequest(GetSitesRequest(), null, 0L), DeviceSitesCallback(dialog, this, requireContext()))

        return binding.root
    }

    /**
     * Holds the fragment directly, so the callback assumes the fragment's binding is still
     * initialised when the response arrives.
     */
    class SiteSaveCallback(private val dialog: AlertDialog, private val fragment: ElectricianSettingsFragment, context: Context) :
        ApiCallback<DeviceSite>(context) {
        override fun onSuccess(site: DeviceSite) {
            // The form is filled from the server's reply rather than the submitted values before
            // the activity finishes.
            populate(this.fragment, site)

            dialog.dismiss()

            fragment.activity?.finish()
        }

        override fun onFailure(spiceException: ApiError) {
            dialog.dismiss()

            // Failure leaves the form as edited, so the user can retry from the same input.
            Toast.makeText(fragment.activity, R.string.settings_groups_save_failure,
                    Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * Sets the fragment's site as well as the widgets; canSave compares against this value, so
         * every path that refreshes the form must go through here.
         */
        fun populate(fragment: ElectricianSettingsFragment, site: DeviceSite?) {
            fragment.site = site

            val email = site?.electrician?.email.orEmpty()
            val notificationsEnabled = site?.electrician?.sendEmail ?: false

            with(fragment.binding) {
                electricianEmail.setText(email)
                notificationToggle.isChecked = notificationsEnabled

                // With no email there is no request to show or cancel, so the whole status block
                // and cancel button are hidden whatever the stored status is.
                if (email.isBlank()) {
                    requestStatusIcon.visibility = View.GONE
                    requestStatusLabel.visibility = View.GONE
                    requestStatusDetail.visibility = View.GONE

                    cancelButton.visibility = View.GONE
                } else {
                    val iconTint: ColorStateList?
                    val labelText: Int
                    val detailText: Int
                    // The detail line is shown only when email notifications are on; the icon and
                    // label follow the request status alone.
                    val detailVisibility = when (notificationsEnabled) {
                        false -> View.GONE
                        else -> View.VISIBLE
                    }

                    when (site?.electrician?.requestStatus) {
                        RequestStatus.ACCEPTED -> {
                            iconTint = ResourcesCompat.getColorStateList(fragment.resources,
                                    R.color.status_green, null)
                            requestStatusIcon.text = "notification_ok_wired"
                            requestStatusIcon.setTextColor(iconTint)
                            requestStatusIcon.visibility = View.VISIBLE

                            labelText = R.string.settings_electrician_request_status_accepted
                            requestStatusLabel.setText(labelText)
                            requestStatusLabel.setTextColor(iconTint)
                            requestStatusLabel.visibility = View.VISIBLE

                            detailText = R.string.settings_electrician_request_status_accepted_detail
                            requestStatusDetail.setText(detailText)
                            requestStatusDetail.setTextColor(iconTint)
                            requestStatusDetail.visibility = detailVisibility
                        }
                        // Rejected and unsubscribed requests are shown with the same yellow
                        // pending state as a sent one.
                        RequestStatus.SENT, RequestStatus.REJECTED, RequestStatus.UNSUBSCRIBED -> {
                            iconTint = ResourcesCompat.getColorStateList(fragment.resources,
                                    R.color.status_yellow, null)
                            requestStatusIcon.text = "timer"
                            requestStatusIcon.setTextColor(iconTint)
                            requestStatusIcon.visibility = View.VISIBLE

                            labelText = R.string.settings_electrician_request_status_pending
                            requestStatusLabel.setText(labelText)
                            requestStatusLabel.setTextColor(iconTint)
                            requestStatusLabel.visibility = View.VISIBLE

                            detailText = R.string.settings_electrician_request_status_pending_detail
                            requestStatusDetail.setText(detailText)
                            requestStatusDetail.setTextColor(iconTint)
                            requestStatusDetail.visibility = detailVisibility
                        }
                        else -> {
                            requestStatusIcon.visibility = View.GONE
                            requestStatusLabel.visibility = View.GONE
                            requestStatusDetail.visibility = View.GONE
                        }
                    }

                    cancelButton.visibility = View.VISIBLE
                }
            }
        }
    }
}

/*
 * Shows an emergency light's last test result as a colored card with a status line, a title and
 * the date of the last test. Construction inflates the layout into this frame and builds the
 * binding that setStatus uses. setStatus can be called again at any time: it rewrites every view
 * and picks its colors and title from a three-state Boolean.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.cardview.widget.CardView
import com.fenvozo.smartlink.R
import androidx.core.content.ContextCompat as ContextColors
import app.ui.binding.GarveRoTestStatusBinding
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import app.data.AppPreferences
import androidx.viewbinding.ViewBindings as ViewLookup

class GarveRoTestStatusAtom : FrameLayout {
    /**
     * Assigned once in the constructor. Holds the card and its three text views for setStatus.
     */
    lateinit var binding: GarveRoTestStatusBinding

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        // attachToRoot is true, so the layout's views become children of this frame and the
        // lookups below search among them.
        LayoutInflater.from(context).inflate(R.layout.group_detail_emergency_light_test_status, this, true)
        // Each required child is looked up by ID. A missing one aborts construction with an
        // exception naming that resource.
        val cardView = ViewLookup.findChildViewById<CardView>(this, R.id.emergency_light_test_status_card)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.emergency_light_test_status_card))
        val alarmView = ViewLookup.findChildViewById<TextView>(this, R.id.emergency_light_test_status_check)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.emergency_light_test_status_check))
        val titleView = ViewLookup.findChildViewById<TextView>(this, R.id.emergency_light_test_status_date)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.emergency_light_test_status_date))
        val subtitleView = ViewLookup.findChildViewById<TextView>(this, R.id.emergency_light_test_status_label)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.emergency_light_test_status_label))
        binding = GarveRoTestStatusBinding(this, cardView, alarmView, titleView, subtitleView)
    }

    fun setStatus(@StringRes statusTextResource: Int, checkTestDiscreteValue: Boolean?, lastTestTimestamp: Long?) {
        val colorStateList: ColorStateList
        val textColorStateList: ColorStateList
        val title: String
        // There are three cases: true gives the ok colors, false gives the ko colors, and null (no
        // reading) gives the unknown colors. The chosen text color list is then applied to all
        // three text views.
        when (checkTestDiscreteValue) {
            true -> {
                // The !! makes a missing color list fail at this point rather than later, when it
                // is applied to a view.
                colorStateList = ContextColors.getColorStateList(context, R.color.light_status_ok)!!
                textColorStateList = ContextColors.getColorStateList(context, R.color.light_status_ok_text)!!
                title = "notification_ok_wired"
            }
            false -> {
                colorStateList = ContextColors.getColorStateList(context, R.color.light_status_ko)!!
                textColorStateList = ContextColors.getColorStateList(context, R.color.light_status_ko_text)!!
                title = "notification_error_full_stroke"
            }
            else -> {
                colorStateList = ContextColors.getColorStateList(context, R.color.light_status_unknown)!!
                textColorStateList = ContextColors.getColorStateList(context, R.color.light_status_unknown_text)!!
                title = "help"
            }
        }
        binding.cardView.setCardBackgroundColor(colorStateList)
        binding.alarmView.setTextColor(textColorStateList)
        binding.alarmView.setText(statusTextResource)
        binding.titleView.setTextColor(textColorStateList)
        // The chosen literal string is shown as it is; it is not looked up as a string resource.
        binding.titleView.text = title
        with(binding.subtitleView) {
            setTextColor(textColorStateList)
            val dateFormatter =
                DateTimeFormat.forPattern(context.getString(R.string.datetime_format_emergency_light_tests))
            // The pattern comes from a string resource and the zone from the app's preferences.
            // The same timestamp can therefore print differently depending on language and
            // setting.
            val dateTimeZone = AppPreferences.getTimeZone(context)
            // Joda reads the value as milliseconds since the epoch. A null, zero or negative value
            // shows the no-data text instead, so a 0 never prints as a 1970 date.
            text = if (lastTestTimestamp != null && lastTestTimestamp > 0)
                dateFormatter.print(DateTime(lastTestTimestamp, dateTimeZone))
            else context.getString(R.string.emergency_light_last_test_no_data)
        }
    }
}

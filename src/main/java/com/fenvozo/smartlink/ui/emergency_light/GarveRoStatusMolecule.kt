/*
 * Shows the emergency-light details of one Channel in a FrameLayout that inflates its own layout
 * and wraps the children in a GarveRoInfoBinding. Assigning a channel fills the battery code,
 * product type, two next-test dates and two last-test status views, then shows the view. Assigning
 * null only hides it. The binding is built in init, and the null initializer of channel does not
 * call the setter, so the setter never runs before the binding exists.
 */
package com.fenvozo.smartlink.ui.emergency_light

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.viewbinding.ViewBindings
import app.data.AppPreferences
import app.ui.binding.GarveRoInfoBinding
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.group.Channel
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class GarveRoStatusMolecule(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * A non-null channel rewrites every bound text, so reassigning the same object after its
     * elLampStatus changes refreshes the view. On null the view goes GONE but keeps the previous
     * texts until the next non-null channel.
     */
    var channel: Channel? = null
        set(channel) {
            if (channel == null) {
                visibility = GONE
            } else {
                // A missing elLampStatus or battery code falls back to the shared no-data string,
                // and the product type below follows the same rule.
                binding.fontIndicator.text = channel.elLampStatus?.batteryCode
                    ?: context.getString(R.string.emergency_light_info_no_data)
                binding.macAddressTitle.text = channel.productType
                    ?: context.getString(R.string.emergency_light_info_no_data)
                val isoTimestampFormatter =
                    DateTimeFormat.forPattern(context.getString(R.string.datetime_format_emergency_light_tests))
                val timestampDateTimeZone = AppPreferences.getTimeZone(context)
                // Timestamps of zero or below count as absent. A nextDurationTestTimestamp of 0
                // shows the next-test no-data text, while a positive value is printed with the
                // resource pattern in the zone read from AppPreferences.
                binding.textViewMainLabel.text =
                    channel.elLampStatus?.nextDurationTestTimestamp?.takeIf { it > 0 }
                        ?.let { isoTimestampFormatter.print(DateTime(it, timestampDateTimeZone)) }
                        ?: context.getString(R.string.emergency_light_next_test_no_data)
                binding.editTextCapCharacters2.text =
                    channel.elLampStatus?.nextFunctTestTimestamp?.takeIf { it > 0 }
                        ?.let { isoTimestampFormatter.print(DateTime(it, timestampDateTimeZone)) }
                        ?: context.getString(R.string.emergency_light_next_test_no_data)
                // The success flag and timestamp are passed on as they are, nulls included, so the
                // status view decides how a missing result looks.
                binding.viewMAC.setStatus(
                    R.string.emergency_light_last_duration_test,
                    channel.elLampStatus?.lastDurationTestSuccess,
                    channel.elLampStatus?.lastDurationTestTimestamp
                )
                binding.viewMacValidation.setStatus(
                    R.string.emergency_light_last_functional_test,
                    channel.elLampStatus?.lastFunctTestSuccess,
                    channel.elLampStatus?.lastFunctTestTimestamp
                )
                visibility = VISIBLE
            }
            field = channel
        }
    private lateinit var binding: GarveRoInfoBinding

    init {
        // Because attachToRoot is true, the layout's views become children of this FrameLayout,
        // and the lookups below search this.
        LayoutInflater.from(context).inflate(R.layout.group_detail_emergency_light_info, this, true)
        // Each lookup throws NullPointerException naming the missing id, so a layout lacking any
        // of these views fails at construction rather than when a channel is set.
        binding = GarveRoInfoBinding(
            this,
            requireChildView(R.id.group_detail_emergency_light_info_view),
            requireChildView(R.id.light_info_battery_code),
            requireChildView(R.id.light_info_battery_code_barrier_bottom),
            requireChildView(R.id.light_info_battery_code_barrier_top),
            requireChildView(R.id.light_info_battery_code_label),
            requireChildView(R.id.light_info_device_model),
            requireChildView(R.id.light_info_device_model_barrier),
            requireChildView(R.id.light_info_device_model_label),
            requireChildView(R.id.light_info_last_duration_test_status),
            requireChildView(R.id.light_info_last_functional_test_status),
            requireChildView(R.id.light_info_next_duration_test),
            requireChildView(R.id.light_info_next_duration_test_barrier),
            requireChildView(R.id.light_info_next_duration_test_label),
            requireChildView(R.id.light_info_next_functional_test),
            requireChildView(R.id.light_info_next_functional_test_barrier),
            requireChildView(R.id.light_info_next_functional_test_label),
            requireChildView(R.id.light_info_next_test_horizontal_barrier),
            requireChildView(R.id.light_info_next_test_label)
        )
    }

    // Finds a view of the inflated layout, failing with its resource name when it is missing
    private fun <T : View> requireChildView(id: Int): T =
        ViewBindings.findChildViewById<T>(this, id)
            ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
}

/*
 * Shows two report cards, one for temperature sensors and one for emergency lights, each bound
 * from the report item layout with its own title and click handler. Clicks reach the host activity
 * through Listener, which is looked up in onActivityCreated, and a host that does not implement it
 * causes a ClassCastException. A missing card view makes onCreateView throw NullPointerException
 * naming that view.
 */
package com.fenvozo.smartlink.ui.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBindings
import app.layout.ReportTypeItemBinding
import com.fenvozo.smartlink.R
import app.ui.BaseFragment

class ReportTypesFragment : BaseFragment() {

    /**
     * Set only in onActivityCreated, so a click handled before then would fail on the
     * uninitialized property.
     */
    lateinit var listener: Listener

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (activity as? Listener)?.let {
            listener = it
        } ?: throw ClassCastException("$context must implement MergedGroupListener")
    }

    interface Listener {
        fun openTempReport ()
        fun openElReport ()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.report_types_fragment, container, false)
        // Id of the first required child that is missing, reported below.
        var missingId = R.id.el_report_item
        val elReportView = ViewBindings.findChildViewById<View>(view, R.id.el_report_item)
        if (elReportView != null) {
            val elReportBinding = ReportTypeItemBinding.bind(elReportView)
            val layout = view as LinearLayout
            // The temperature card is looked up only after the emergency-light card is found, so
            // when both are missing the error names the emergency-light card.
            val tempReportView = ViewBindings.findChildViewById<View>(view, R.id.temp_report_item)
            if (tempReportView != null) {
                ReportTypeItemBinding.bind(tempReportView).apply {
                    (emmergencyLightTitle as TextView).setText(R.string.temperature_sensors_report)
                    (emmergencyLightSsummary as TextView).setText("action_report_closed")
                    (cardView as CardView).setOnClickListener { listener.openTempReport() }
                }

                elReportBinding.apply {
                    (emmergencyLightTitle as TextView).setText(R.string.emergency_lights_report)
                    (emmergencyLightSsummary as TextView).setText("action_report_closed")
                    (cardView as CardView).setOnClickListener { listener.openElReport() }
                }

                return layout
            }
            // Reached only when the emergency-light card exists but the temperature card does not.
            missingId = R.id.temp_report_item
        }
        // The message carries the resource name rather than the numeric id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {

        const val defaultCode = 0

    }
}

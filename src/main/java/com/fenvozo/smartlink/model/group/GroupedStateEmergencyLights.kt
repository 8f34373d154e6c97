/*
 * Summarises an emergency-lighting group for the overview screen. It counts the group's rule
 * statuses and picks a plural-aware string resource to describe them. The load, breaker, primary
 * and secondary flags are fixed to false for this group type.
 */
package com.fenvozo.smartlink.model.group

import android.content.Context
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.rule.RuleStatus

/**
 * The summary comes from the group's rules, never from a single channel, so getRepresentativeChannel
 * returns null.
 */
class GroupedStateEmergencyLights(private val stateChannels: List<Channel>) : GroupedState() {

    override fun getRepresentativeChannel(): Channel? = null

    override fun getHealthText(context: Context, statusValue: String): String {
        return context.getString(R.string.overview_all_operational)
    }

    override fun getStateText(context: Context, group: Group): String {
        // RED rules count as alarms and ORANGE or YELLOW rules as alerts; any other status adds to
        // neither count.
        var alarmCount = 0
        var alertCount = 0
        group.rules.forEach {
            when (it.getStatus()) {
                RuleStatus.RED -> alarmCount++
                RuleStatus.ORANGE,
                RuleStatus.YELLOW -> alertCount++
                else -> {
                }
            }
        }

        // Each count is passed twice: once to pick the plural form and once as the format
        // argument. Both strings are built even when only one of them is used.
        val alarmString = context.resources.getQuantityString(R.plurals.overview_light_alarm_count, alarmCount, alarmCount)
        val alertString = context.resources.getQuantityString(R.plurals.overview_light_alert_count, alertCount, alertCount)
        return if (alarmCount + alertCount == 0) {
            context.getString(R.string.overview_all_operational)
        } else {
            // Example: 2 RED rules and 0 others give alarmCount 2, so the alarm wrapper is chosen
            // with quantity 2. With 1 alarm and 3 alerts, the combined wrapper picks its plural
            // from the total, 4.
            when {
                alarmCount == 0 -> context.resources.getQuantityString(R.plurals.overview_light_alert_wrapper, alertCount, alertString)
                alertCount == 0 -> context.resources.getQuantityString(R.plurals.overview_light_alarm_wrapper, alarmCount, alarmString)
                else -> context.resources.getQuantityString(R.plurals.overview_light_alert_alarm_wrapper, alarmCount + alertCount, alarmString, alertString)
            }
        }
    }

    /**
     * For this group type, this flag and the three below always report false.
     */
    override fun isLoadActive() = false

    override fun isBreakerClosed() = false

    override fun isPrimaryActive() = false

    override fun isSecondaryActive() = false

}

package com.fenvozo.smartlink.model.group

import android.content.Context
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.rule.RuleStatus

/**
 * The summary comes from the group's rules, never from a single channel, so getStateChannel
 * returns null.
 */
class GroupedStateEmergencyLights(private val stateChannels: List<Channel>) : GroupedState() {

    override fun getStateChannel(): Channel? = null

    override fun getStatusText(context: Context, statusValue: String): String {
        return context.getString(R.string.overview_all_operational)
    }

    override fun describeState(context: Context, group: Group): String {
        // RED rules count as alarms; ORANGE and YELLOW count as alerts; any other status adds to
        // neither.
        var alarmCount = 0
        var alertCount = 0
        (group.getRules() ?: emptyList()).forEach {
            when (it.getStatus()) {
                RuleStatus.RED -> alarmCount++
                RuleStatus.ORANGE,
                RuleStatus.YELLOW -> alertCount++
                else -> {
                }
            }
        }

        val alarmString = context.resources.getQuantityString(R.plurals.overview_light_alarm_count, alarmCount, alarmCount)
        val alertString = context.resources.getQuantityString(R.plurals.overview_light_alert_count, alertCount, alertCount)
        // Both plural strings are built before this check but only used when at least one count is
        // non-zero.
        return if (alarmCount + alertCount == 0) {
            context.getString(R.string.overview_all_operational)
        } else {
            when {
                alarmCount == 0 -> context.resources.getQuantityString(R.plurals.overview_light_alert_wrapper, alertCount, alertString)
                alertCount == 0 -> context.resources.getQuantityString(R.plurals.overview_light_alarm_wrapper, alarmCount, alarmString)
                else -> context.resources.getQuantityString(R.plurals.overview_light_alert_alarm_wrapper, alarmCount + alertCount, alarmString, alertString)
            }
        }
    }

    override fun isControllable() = false

    override fun isFlashing() = false

    override fun hasSchedule() = false

    override fun isMultiChannel() = false

}

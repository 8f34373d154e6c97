/*
 * Models a group of channels that shares the rule list inherited from RulesContainer, and derives
 * the state, status text, trigger options and allowed emergency-light commands shown for the
 * group. Setters fill in the label, icon, channels and scheduling data. linkRulesToChannels then
 * hands each rule to the channel its trigger names and calls classifyChannels. classifyChannels
 * sorts channels into ungrouped, measurement, sensor, meter and merged lists and chooses a
 * GroupedState. The state flags, label and status builders, command checks and comparators read
 * those lists and groupedState, so they give meaningful answers only after classification; the
 * trigger-type list is built once and then cached.
 */
package com.fenvozo.smartlink.model.group

import android.content.Context
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.event.Event
import com.fenvozo.smartlink.model.event.EventType
import com.fenvozo.smartlink.model.event.Events
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent
import com.fenvozo.smartlink.model.rule.Rule
import com.fenvozo.smartlink.model.rule.RuleStatus
import com.fenvozo.smartlink.model.rule.RuleType
import com.fenvozo.smartlink.model.rule.RulesContainer
import com.fenvozo.smartlink.model.rule.trigger.TriggerType
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem
import strings.StringUtils
import java.util.ArrayList

/**
 * Identity is groupId alone. The rules list comes from RulesContainer and is the list that
 * linkRulesToChannels sorts and distributes to channels.
 */
class Group(private val groupId: String) : RulesContainer() {

    private var label: String? = null
    private var icon: String? = null
    private var channels: List<Channel>? = null
    /**
     * Stays null until classifyChannels finds a breaker, a load or merged GarveRo channels; while
     * it is null every state flag below reads false.
     */
    private var groupedState: GroupedState? = null
    /**
     * Cache for channelAndTriggerTypes, filled on first read; nothing in this class resets it, so
     * it reflects the channels present at that first read.
     */
    private var channelAndTriggerTypeList: List<ChannelAndTriggerType>? = null
    /**
     * Nullable, but only an explicit true counts, because every reader compares it with == true.
     */
    private var hasScheduling: Boolean? = false
    private var nextScheduledActions: List<NextScheduledAction>? = null
    private var dayScheduledOperations: List<SchedulingRuleEventItem>? = null

    /**
     * Every classified channel is added here first; a breaker-load pair and merged GarveRo
     * channels are then removed, so these are the channels that label themselves.
     */
    private var ungroupedChannels: MutableList<Channel> = ArrayList()
    private var measurementChannels: MutableList<Channel> = ArrayList()
    private var sensorChannels: MutableList<Channel> = ArrayList()
    private var meterChannels: MutableList<Channel> = ArrayList()
    private var mergedGarveRoChannels: MutableList<Channel> = ArrayList()

    /**
     * Returns the live list rather than a copy, so additions by callers change the group's own
     * classification.
     */
    fun getUngroupedChannels(): MutableList<Channel> {
        if (ungroupedChannels == null) {
            ungroupedChannels = ArrayList()
        }
        return ungroupedChannels
    }

    fun findRule(ruleId: String): Rule? {
        return rules.firstOrNull { it.getRuleId() == ruleId }
    }

    /**
     * True when at least one channel is both a load and toggleable; a null or empty channel list
     * gives false.
     */
    fun hasScheduledChannel(): Boolean {
        val channels = this.channels
        if (channels.isNullOrEmpty()) return false
        return channels.any { it.isLoad() && it.isToggleable }
    }

    /**
     * Returns the first action that has a scheduled action and whose expected state differs from
     * the load's current effective state, i.e. one that would change it. Example: load ON, actions
     * expecting [ON, OFF] gives the second.
     */
    fun findNextScheduledAction(): NextScheduledAction? {
        if (hasScheduling != true || !hasScheduledChannel()) return null

        val actions = nextScheduledActions ?: return null
        // An empty list of scheduled actions yields no next action.
        if (actions.isEmpty()) return null

        // With several load channels, the last one in list order is the reference.
        val loadChannel = channels?.lastOrNull { it.isLoad() } ?: return null

        actions.firstOrNull { it.hasScheduledAction() && it.getExpectedState() != loadChannel.effectiveState }
            ?.let { return it }

        return null
    }

    /**
     * A single pass over the channels fills the category lists, then picks the grouped state from
     * the first breaker and first load that were seen.
     */
    fun classifyChannels() {
        val chanList = channels ?: return

        var breaker: Channel? = null
        var loadChan: Channel? = null

        for (ch in chanList) {
            getUngroupedChannels().add(ch)

            // Branches are tried in order and stop at the first match, so the first breaker and
            // first load join no measurement list. A second breaker falls through to the later
            // branches and ends up only in the ungrouped list unless it matches one of them.
            when {
                ch.isBreaker() && breaker == null -> breaker = ch
                ch.isLoad() && loadChan == null -> loadChan = ch
                ch.isSensor() -> {
                    getMeasurementChannels().add(ch)
                    getSensorChannels().add(ch)
                }

                ch.isMeter() -> {
                    getMeasurementChannels().add(ch)
                    getMeterChannels().add(ch)
                }

                ch.isGarveRo() -> {
                    // Only for this one hard-coded group id are GarveRo channels merged and taken
                    // out of the ungrouped list; in any other group they count as measurement
                    // channels.
                    if ("DVBHzejbrghizerokafERGZEJ" == groupId) {
                        getMergedGarveRoChannels().add(ch)
                        getUngroupedChannels().remove(ch)
                    } else {
                        getMeasurementChannels().add(ch)
                    }
                }
            }
        }

        // Determine grouped state based on channel composition
        groupedState = when {
            // A load alone or a breaker alone gives a single-channel state, and that channel stays
            // in the ungrouped list.
            breaker == null && loadChan != null -> GroupedStateSingle(loadChan)
            breaker != null && loadChan == null -> GroupedStateSingle(breaker)
            // With both present, the two channels are shown through the combined state, so they
            // leave the ungrouped list.
            breaker != null && loadChan != null -> {
                getUngroupedChannels().remove(breaker)
                getUngroupedChannels().remove(loadChan)
                GroupedStateBreakerLoad(breaker, loadChan)
            }

            // Merged emergency lights are used only when no breaker or load was found. In the else
            // case the function returns without assigning, so groupedState keeps its previous
            // value.
            getMergedGarveRoChannels().isNotEmpty() ->
                GroupedStateEmergencyLights(getMergedGarveRoChannels())

            else -> return
        }
    }

    /**
     * The first meter in classification order, or null when there are none.
     */
    val firstMeterChannel: Channel?
        get() = if (!hasMeterChannels) null else getMeterChannels()[0]

    /**
     * The four state flags defer to groupedState and read false when no grouped state was chosen.
     */
    fun isPrimaryState(): Boolean {
        return groupedState?.isLoadActive == true
    }

    fun isSecondaryState(): Boolean {
        return groupedState?.isBreakerClosed == true
    }

    val isTertiaryState: Boolean
        get() = groupedState?.isPrimaryActive == true

    val isQuaternaryState: Boolean
        get() = groupedState?.isSecondaryActive == true

    val stateChannel: Channel?
        get() = groupedState?.representativeChannel

    // What the group detail screen offers: emergency-light commands, rules, the temperature report, scheduling.
    fun hasEmergencyLights(): Boolean = channels?.any { it.isGarveRo() } == true

    fun supportsRules(): Boolean = rules.isNotEmpty()

    /**
     * Reading channelAndTriggerTypes here builds and caches the list on first call.
     */
    fun supportsTriggers(): Boolean = channelAndTriggerTypes.isNotEmpty()

    fun hasTemperatureSensor(): Boolean = getSensorChannels().any { it.isTemperatureSensor() }

    fun supportsScheduling(): Boolean = hasScheduling == true

    fun hasMergedEmergencyLights(): Boolean {
        return getMergedGarveRoChannels().size > 0
    }

    /**
     * Needs at least one offered trigger type and every channel connected.
     */
    val isFullyConfigured: Boolean
        get() {
            val triggerTypes = channelAndTriggerTypes
            return triggerTypes.isNotEmpty() && allChannelsReady()
        }

    /**
     * Meters are checked first, then all channels. forEach is inline, so the return inside it
     * leaves this function. A null or empty channel list gives true.
     */
    fun allChannelsReady(): Boolean {
        for (ch in getMeterChannels()) {
            if (!ch.isConnected()) return false
        }
        channels?.forEach { ch ->
            if (!ch.isConnected()) return false
        }
        return true
    }

    fun hasChannels(): Boolean {
        return channels != null && channels!!.isNotEmpty()
    }

    /**
     * Sensors get a threshold trigger. Meters in kWh or Wh get load-status triggers when they
     * report load status, otherwise a zero-consumption trigger. Other channels add nothing.
     * Example: one sensor plus one non-Lv43 load-status meter gives four entries.
     */
    val channelAndTriggerTypes: List<ChannelAndTriggerType>
        get() {
            if (channelAndTriggerTypeList == null) {
                val chanTypes: MutableList<ChannelAndTriggerType> = ArrayList<ChannelAndTriggerType>()
                channels?.forEach { c ->
                    if (c.isSensor()) {
                        chanTypes.add(ChannelAndTriggerType(c, TriggerType.SENSOR_THRESHOLD_TRIGGER))
                    } else if (c.isMeter() &&
                        (ChannelMeterUnit.KWH_ELECTRICITY == c.getMeterUnit() ||
                                ChannelMeterUnit.WH_ELECTRICITY == c.getMeterUnit())
                    ) {
                        if (c.isMeterWithLoadStatus()) {
                            // Lv43 meters offer only the OFF load-status trigger; the others offer
                            // ON, OFF and STANDBY.
                            if (c.isLv43()) {
                                chanTypes.add(ChannelAndTriggerType(c, TriggerType.LOAD_STATUS_TRIGGER_OFF))
                            } else {
                                chanTypes.add(ChannelAndTriggerType(c, TriggerType.LOAD_STATUS_TRIGGER_ON))
                                chanTypes.add(ChannelAndTriggerType(c, TriggerType.LOAD_STATUS_TRIGGER_OFF))
                                chanTypes.add(ChannelAndTriggerType(c, TriggerType.LOAD_STATUS_TRIGGER_STANDBY))
                            }
                        } else {
                            chanTypes.add(ChannelAndTriggerType(c, TriggerType.ZERO_CONSUMPTION_TRIGGER))
                        }
                    }
                }
                channelAndTriggerTypeList = chanTypes
            }
            return channelAndTriggerTypeList!!
        }

    fun getSensorChannels(): MutableList<Channel> {
        if (sensorChannels == null) {
            sensorChannels = ArrayList()
        }
        return sensorChannels
    }

    fun getMeterChannels(): MutableList<Channel> {
        if (meterChannels == null) {
            meterChannels = ArrayList()
        }
        return meterChannels
    }

    fun getMeasurementChannels(): MutableList<Channel> {
        if (measurementChannels == null) {
            measurementChannels = ArrayList()
        }
        return measurementChannels
    }

    fun getMergedGarveRoChannels(): MutableList<Channel> {
        if (mergedGarveRoChannels == null) {
            mergedGarveRoChannels = ArrayList()
        }
        return mergedGarveRoChannels
    }

    /**
     * When showActiveState is false the result is a single unknown-state label.
     */
    fun getStateLabels(context: Context, showActiveState: Boolean): List<String> {
        if (!showActiveState) {
            return mutableListOf(context.getString(ChannelState.UNKNOWN.loadLabelId))
        }

        val result = mutableListOf<String>()
        // Combined text is added only for breaker-load and emergency-light states; a
        // single-channel state is skipped because its channel is still ungrouped and labels itself
        // below.
        val primaryState = groupedState
            ?.takeIf { it is GroupedStateBreakerLoad || it is GroupedStateEmergencyLights }
            ?.getStateText(context, this)

        if (primaryState != null) result.add(primaryState)
        for (ch in getUngroupedChannels()) {
            // Null or blank channel labels are skipped.
            val label = ch.getStatusLabel(context, this)?.takeIf { it.isNotBlank() } ?: continue
            result.add(label)
        }
        return result
    }

    /**
     * Builds a health sentence. Merged emergency lights short-circuit, giving an empty string when
     * any enabled, active rule's trigger status is more severe than YELLOW, and the
     * all-operational text otherwise.
     */
    fun getStatusText(context: Context): String {
        if (hasMergedEmergencyLights()) {
            val activeIssue = rules.any { it.isEnabled() && it.isActive() &&
                it.getTrigger().getStatus().isMoreSevereThan(RuleStatus.YELLOW) }
            return if (activeIssue) "" else context.getString(R.string.overview_all_operational)
        }

        val name = labelText
        val builder = StringBuilder()
        // If any meter has a state label, the green-meter sentence is used and the grouped state's
        // health text is not.
        val hasGreenMeter = getMeterChannels().any { it.hasStateLabel() }

        if (hasGreenMeter) {
            builder.append(context.getString(R.string.system_health_green_meter, name))
        } else {
            groupedState?.getHealthText(context, name)?.let { builder.append(it) }
        }
        // Each sensor with a state label adds a phrase. The first phrase uses the opening form;
        // later ones are space-separated and use the continuation form. Example: health text plus
        // one sensor gives health, a space, then the continuation phrase.
        for (sensor in getSensorChannels()) {
            if (!sensor.hasStateLabel()) continue

            val sensorSuffix = if (builder.isEmpty()) {
                // The !! relies on every sensor that has a state label also having a sensor unit.
                context.getString(sensor.getSensorUnit()!!.greenLabelId, name)
            } else {
                builder.append(" ")
                context.getString(sensor.getSensorUnit()!!.greenLabelContinueId, name)
            }
            builder.append(sensorSuffix)
        }
        return builder.toString()
    }

    /**
     * Rules are sorted before distribution, so each channel receives them in Rule.COMPARATOR
     * order. A rule goes to every channel with a matching id, and rules without a trigger channel
     * id are skipped. Classification runs even when rules or channels are absent.
     */
    fun linkRulesToChannels() {
        if (rules != null && channels != null) {
            rules.sortWith(Rule.COMPARATOR)
            for (rule in rules) {
                val channelId = rule.getTrigger()?.getChannelId() ?: continue
                for (chan in channels!!) {
                    if (channelId == chan.getChannelId()) {
                        chan.rules.add(rule)
                    }
                }
            }
        }
        classifyChannels()
    }

    /** Returns this group's events, dropping the last load-off status event when a voltage-lost event is present. */
    fun filterLoadStatusEvents(eventList: Events): List<Event> {
        val groupEvents = getGroupEvents(eventList)
        var loadStatusEvent: TriggerEvent<*>? = null
        var voltageLostEvent: TriggerEvent<*>? = null

        // Only the last matching event of each kind is kept, so at most one load-off event is
        // removed.
        for (event in groupEvents) {
            // The cast cannot fail, because getGroupEvents keeps only TriggerEvent instances.
            val ev = event as TriggerEvent<*>
            if (ev.type == EventType.LOAD_STATUS_EVENT) {
                val tt = ev.trigger.getType()
                if (tt == TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT || tt == TriggerType.LOAD_STATUS_TRIGGER_OFF) {
                    loadStatusEvent = ev
                }
            }
            if (ev.type == EventType.LOAD_VOLTAGE_LOST_EVENT) {
                voltageLostEvent = ev
            }
        }
        if (loadStatusEvent != null && voltageLostEvent != null) {
            // remove drops the first element equal to the kept event.
            groupEvents.remove(loadStatusEvent)
        }
        return groupEvents
    }

    /**
     * Requires a non-null events list (!!). Keeps the trigger events belonging to this group in a
     * fresh ArrayList, which callers may modify.
     */
    fun getGroupEvents(eventList: Events): MutableList<Event> {
        return eventList.events!!
            .filterIsInstance<TriggerEvent<*>>()
            .filterTo(ArrayList<Event>()) { groupId == it.getGroupId() }
    }


    /**
     * A null or blank label becomes an empty string.
     */
    val labelText: String
        get() = label?.takeIf { it.isNotBlank() } ?: ""

    val groupIcon: GroupIcon
        get() {
            // Falls back to the default icon when icon is null or fromPictoId returns null;
            // getIconResource applies the same rule.
            val resolved = icon?.let { GroupIcon.fromPictoId(it) }
            return resolved ?: GroupIcon.DEFAULT
        }

    /**
     * Checks are made against the first GarveRo channel. The answer is false when there is none,
     * when it is disconnected, or when the first AUXILIARY_COMMUNICATION_LOST rule is active. Each
     * command then needs a suitable lamp status and no active blocking rule.
     */
    fun isCommandAllowed(command: ElCommand): Boolean {
        val elChannel = channels?.firstOrNull { it.isGarveRo() } ?: return false
        if (!elChannel.isConnected()) return false

        val rules = this.rules
        val auxiliaryLost = rules.firstOrNull { it.getType() == RuleType.AUXILIARY_COMMUNICATION_LOST }
        if (auxiliaryLost?.isActive() == true) return false

        val statusEvent = elChannel.getElLampStatus()
        val status = statusEvent?.lampStatus

        // True when no active rule has one of the listed types; inactive rules never block here.
        fun noBlockingRules(blockers: List<RuleType?>): Boolean {
            return rules.none { it.isActive() && blockers.contains(it.getType()) }
        }

        return when (command) {
            ElCommand.LOCATE -> {
                val statusOk = status == LampStatus.LampStatusEnum.ON || status == LampStatus.LampStatusEnum.OFF
                statusOk && noBlockingRules(
                    listOf(RuleType.EXIWAY_EMERGENCY_MODE, RuleType.EXIWAY_BATTERY_DISCONNECTED)
                )
            }

            // Clock synchronisation depends only on the lamp status; no rule blocks it.
            ElCommand.SYNCHRONIZE_CLOCKS -> status == LampStatus.LampStatusEnum.ON ||
                status == LampStatus.LampStatusEnum.OFF ||
                status == LampStatus.LampStatusEnum.IDENTIFICATION_RUNNING

            ElCommand.INHIBIT_ON -> {
                status?.isDisplayable(true) == true && noBlockingRules(
                    listOf(RuleType.EXIWAY_EMERGENCY_MODE, RuleType.EXIWAY_INSTALLATION_ERROR, RuleType.EXIWAY_INHIBIT_TEST)
                )
            }

            // Unlike the other commands, an inactive inhibit-test rule also blocks this one, as
            // does an active rule of the three listed types.
            ElCommand.INHIBIT_OFF -> {
                status?.isDisplayable(false) == true && rules.none {
                    (!it.isActive() && RuleType.EXIWAY_INHIBIT_TEST == it.getType()) ||
                        it.isActive() &&
                        listOf(
                            RuleType.EXIWAY_EMERGENCY_MODE,
                            RuleType.EXIWAY_BATTERY_DISCONNECTED,
                            RuleType.EXIWAY_INSTALLATION_ERROR
                        ).contains(it.getType())
                }
            }

            // Besides status and rules, tests must not be inhibited on the lamp status event; a
            // null event passes that check.
            ElCommand.FUNCTIONAL_TEST_START -> {
                val statusOk = status == LampStatus.LampStatusEnum.ON || status == LampStatus.LampStatusEnum.OFF
                statusOk && statusEvent?.inhibitTests != true && noBlockingRules(
                    listOf(
                        RuleType.EXIWAY_EMERGENCY_MODE,
                        RuleType.EXIWAY_BATTERY_DISCONNECTED,
                        RuleType.EXIWAY_INSTALLATION_ERROR,
                        RuleType.EXIWAY_INHIBIT_TEST
                    )
                )
            }

            // Switching off needs the lamp ON; switching on needs it OFF. Both are blocked by the
            // same three active rule types.
            ElCommand.SWITCH_OFF -> {
                (status == LampStatus.LampStatusEnum.ON) && noBlockingRules(
                    listOf(
                        RuleType.EXIWAY_EMERGENCY_MODE,
                        RuleType.EXIWAY_BATTERY_DISCONNECTED,
                        RuleType.EXIWAY_INSTALLATION_ERROR
                    )
                )
            }

            ElCommand.SWITCH_ON -> {
                (status == LampStatus.LampStatusEnum.OFF) && noBlockingRules(
                    listOf(
                        RuleType.EXIWAY_EMERGENCY_MODE,
                        RuleType.EXIWAY_BATTERY_DISCONNECTED,
                        RuleType.EXIWAY_INSTALLATION_ERROR
                    )
                )
            }

            else -> false
        }
    }

    /**
     * True when a GarveRo channel is still ungrouped, which after classification happens only in
     * groups whose GarveRo channels are not merged.
     */
    fun hasActiveUngroupedChannel(): Boolean {
        return getUngroupedChannels().any { it.isGarveRo() }
    }

    val hasMeterChannels: Boolean
        get() = getMeterChannels().size > 0

    /**
     * True when any sensor has a standby threshold.
     */
    fun hasActiveSensor(): Boolean {
        return getSensorChannels().any { it.hasStandbyThreshold() }
    }

    /**
     * The copy keeps id, label, icon and the same scheduling list references, but starts with
     * empty rules and channels. Its derived lists, grouped state and trigger cache are fresh.
     */
    fun copy(): Group {
        val g = Group(groupId)
        g.label = label
        g.icon = icon
        g.rules = ArrayList()
        g.channels = emptyList()
        g.hasScheduling = hasScheduling
        g.nextScheduledActions = nextScheduledActions
        g.dayScheduledOperations = dayScheduledOperations
        return g
    }

    fun setLabel(label: String?) {
        this.label = label
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    fun setChannels(channels: List<Channel>?) {
        this.channels = channels
    }

    fun setHasScheduling(hasScheduling: Boolean) {
        this.hasScheduling = hasScheduling
    }

    fun setNextScheduledActions(nextScheduledActions: List<NextScheduledAction>?) {
        this.nextScheduledActions = nextScheduledActions
    }

    fun clearNextScheduledActions() {
        this.nextScheduledActions = null
    }

    fun setDayScheduledOperations(dayScheduledOperations: List<SchedulingRuleEventItem>?) {
        this.dayScheduledOperations = dayScheduledOperations
    }

    fun getIconResource(ctx: Context): Int {
        val resolved = icon?.let { GroupIcon.fromPictoId(it) }
        return (resolved ?: GroupIcon.DEFAULT).resolveDrawable(ctx)
    }

    /**
     * Equality and hash use groupId only, so a copy equals its source.
     */
    override fun equals(other: Any?): Boolean = other is Group && groupId == other.groupId
    override fun hashCode(): Int = groupId.hashCode()
    override fun toString(): String = "Group(groupId=$groupId)"

    /**
     * Returns the first channel with a matching id; a null id or no channels gives null.
     */
    fun findChannel(channelId: String?): Channel? {
        if (channelId != null && channels != null) {
            for (channel in channels!!) {
                if (channelId == channel.getChannelId()) {
                    return channel
                }
            }
        }
        return null
    }

    fun getChannels(): List<Channel>? = channels

    fun getLabel(): String? = label

    fun getIcon(): String? = icon

    fun getGroupId(): String = groupId

    fun getDayScheduledOperations(): List<SchedulingRuleEventItem>? = dayScheduledOperations

    /**
     * Orders groups by severity first: when statuses differ and at least one is worse than GREEN,
     * the more severe group comes first. Otherwise groups with channels come first, then groups
     * are ordered by natural label order. Example: RED before GREEN.
     */
    class GroupComparator : Comparator<Group> {

        private val nameComparator = GroupNameComparator()

        override fun compare(group1: Group, group2: Group): Int {
            val status1 = group1.status
            val status2 = group2.status

            if (status1 != status2 && (status1.isMoreSevereThan(RuleStatus.GREEN) || status2.isMoreSevereThan(RuleStatus.GREEN))) {
                return if (status1.isMoreSevereThan(status2)) -1 else 1
            }

            val hasChannels1 = group1.hasChannels()
            val hasChannels2 = group2.hasChannels()

            return if (hasChannels1 == hasChannels2) {
                nameComparator.compare(group1.labelText, group2.labelText)
            } else if (hasChannels1) {
                -1
            } else {
                1
            }
        }
    }

    /**
     * Natural order for labels, comparing digit runs by numeric value and other runs as text.
     */
    class GroupNameComparator : Comparator<String> {

        /**
         * Splits a string into alternating digit runs and non-digit runs, e.g. "room 12b" into
         * "room ", "12", "b".
         */
        private val numbersSplitter = Regex("(?:\\d+|\\D+)")

        override fun compare(string1: String?, string2: String?): Int {

            // Null sorts as an empty string; stripping accents and lowercasing makes case and
            // accents ignored.
            val lower1 = if (string1 == null) "" else StringUtils.stripAccents(string1).lowercase()
            val lower2 = if (string2 == null) "" else StringUtils.stripAccents(string2).lowercase()

            val iter1 = numbersSplitter.findAll(lower1).iterator()
            val iter2 = numbersSplitter.findAll(lower2).iterator()

            while (iter1.hasNext() && iter2.hasNext()) {
                val chunk1 = iter1.next().value
                val chunk2 = iter2.next().value

                // Digit runs too long for Int give null and are then compared as text.
                val num1 = chunk1.toIntOrNull()
                val num2 = chunk2.toIntOrNull()

                val partial = when {
                    // Example: "room 9" against "room 10" gives 9 - 10 < 0, so 9 sorts first.
                    num1 != null && num2 != null -> {
                        val res = num1 - num2
                        // Equal values such as "01" and "1" fall back to text order to keep the
                        // result stable.
                        if (res == 0) chunk1.compareTo(chunk2) else res
                    }

                    // A number sorts after text at the same position.
                    num1 != null -> 1
                    num2 != null -> -1
                    else -> chunk1.compareTo(chunk2)
                }

                if (partial != 0) {
                    return partial
                }
            }

            // When all shared chunks are equal, the string with more chunks sorts last.
            return when {
                iter1.hasNext() -> 1
                iter2.hasNext() -> -1
                else -> 0
            }
        }

    }

    companion object {
        @JvmField
        val comparator: Comparator<Group> = GroupComparator()
    }
}

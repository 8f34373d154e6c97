/*
 * Serves a demo version of the smartlink group, scheduling, rule and emergency-light endpoints
 * from an in-memory cache of groups keyed by group id, so that no real gateway is needed. Request
 * paths are matched against the regex constants: reads go through serializeCache, JSON bodies
 * through decodeJson, text bodies through decodeText and deletions through clearObject, and
 * decodeJson and decodeText pass paths they do not handle to the base class. Each change to
 * channels or rules ends in evaluateAllRules, which sets every rule's active flag from channel
 * state through isRuleSatisfied. applyRuleEffect and sendCommand change channel state to simulate
 * a trigger, a solve or a gateway command. Schedules are kept in a separate map and folded into
 * the groups by refreshSchedules, which serializeCache calls before every read, and the
 * consumption and events demo APIs must be set through their setters before meter channels are
 * refreshed or rule events are raised.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.SmartlinkApplication;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelLoadStatus;
import com.fenvozo.smartlink.model.group.ChannelReplacementRequest;
import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.group.ChannelThresholdRequest;
import com.fenvozo.smartlink.model.group.ElCommand;
import com.fenvozo.smartlink.model.group.ElProductTypeEnum;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupedState;
import com.fenvozo.smartlink.model.group.LampStatus;
import com.fenvozo.smartlink.model.group.LampStatus.LampStatusEnum;
import com.fenvozo.smartlink.model.group.NextScheduledAction;
import com.fenvozo.smartlink.model.group.OperationResult;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleType;
import com.fenvozo.smartlink.model.rule.trigger.AuxiliaryCommunicationLostTrigger;
import com.fenvozo.smartlink.model.rule.trigger.ExiwayInhibitTestTrigger;
import com.fenvozo.smartlink.model.rule.trigger.InstantValueThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.LoadOverloadTrigger;
import com.fenvozo.smartlink.model.rule.trigger.LoadStatusTrigger;
import com.fenvozo.smartlink.model.rule.trigger.LoadVoltageLostTrigger;
import com.fenvozo.smartlink.model.rule.trigger.SensorThresholdTrigger;
import com.fenvozo.smartlink.model.rule.trigger.StatusChangedTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.model.scheduling.Scheduling;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleDayEnum;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;

import app.data.AppPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import ui.controls.TimeoutConstants;

import adapters.TypeRegistry;

public class GroupsDemoApi extends DemoApi<GroupsDemoApi.DemoGroups> {

	/**
	 * Gives the cache a concrete class whose superclass keeps the String-to-Group type arguments,
	 * so the generic map type can be passed as a plain Class to the base class and the Gson
	 * converter.
	 */
	public static class DemoGroups extends HashMap<String, Group> {

	}

	/**
	 * The leading [^/]+ accepts any first path segment, and [^/]+ captures never cross a slash, so
	 * the group path does not also match the longer scheduling or channel paths built on it.
	 */
	private static final String PATH_ALL_GROUPS = "/[^/]+/v1/smartlink/groups";

	private static final String PATH_SINGLE_GROUP = PATH_ALL_GROUPS + "/([^/]+)";

	/**
	 * Captures the channel id; the on/off operation itself comes from the "operation" query
	 * parameter.
	 */
	private static final String PATH_OPERATE = "/[^/]+/v1/smartlink/operate/channel/([^/]+)";

	private static final String PATH_SINGLE_GROUP_SCHEDULING = PATH_SINGLE_GROUP + "/scheduling";

	/**
	 * Captures the group id first and the scheduling id second; decodeJson uses only the group id.
	 */
	private static final String PATH_SINGLE_GROUP_SCHEDULING_PUT = PATH_SINGLE_GROUP
			+ "/scheduling/([^/]+)";

	/**
	 * Captures a rule id; String.matches needs the whole path to match, so this never matches the
	 * bare PATH_RULES_POST path, which ends in a slash with no id.
	 */
	private static final String PATH_RULES = "/[^/]+/v1/rules/([^/]+)";

	private static final String PATH_RULES_POST = "/[^/]+/v1/rules/";

	/**
	 * Trigger and solve take the rule from the request body rather than from the path, so these
	 * paths carry no capture group.
	 */
	private static final String PATH_RULES_TRIGGER = "/[^/]+/demomode/rules/trigger/";

	private static final String PATH_RULES_SOLVE = "/[^/]+/demomode/rules/solve/";

	/**
	 * Captures group id, then channel id.
	 */
	private static final String PATH_CHANNEL_STANDBY_THRESHOLD_PUT = PATH_SINGLE_GROUP + "/channels/([^/]+)";

	private static final String PATH_GLOBAL_COMMAND = "/[^/]+/v1/smartlink/emergencylights/commands";

	private static final String PATH_CHANNEL_COMMAND = "/[^/]+/v1/smartlink/emergencylights/commands/([^/]+)";

	private static final String PATH_CHANNEL_REPLACEMENT = "/[^/]+/v1/smartlink/channels/([^/]+)/replacement";

	/**
	 * Scheduling per group id; at most one scheduling per group, since a POST or PUT for a group
	 * replaces the previous entry.
	 */
	private final Map<String, Scheduling> schedules = new HashMap<>();

	/**
	 * Per rule id, true marks a LOAD_STATUS rule that a demo trigger has forced active, so
	 * isRuleSatisfied treats it as inside its time window; applyRuleEffect resets the flags of a
	 * group's load-status rules to false before setting one.
	 */
	private final Map<String, Boolean> forcedRules = new HashMap<>();

	/**
	 * Source of the monthly consumption delta for meter channels; refreshSchedules uses it without
	 * a null check, so it must be set before any group with a meter channel is refreshed.
	 */
	private ConsumptionDemoApi consoApi;

	/**
	 * Receives rule and command events; sendCommand uses it directly, so it must be set before
	 * commands are sent.
	 */
	private EventsDemoApi eventsApi;

	public GroupsDemoApi(Context context) {
		// Registers the bundled groups resource, the cache type and every path pattern this class
		// handles.
		super(R.raw.groups_sleld, context, DemoGroups.class, new String[] { PATH_ALL_GROUPS,
				PATH_SINGLE_GROUP, PATH_OPERATE, PATH_SINGLE_GROUP_SCHEDULING,
				PATH_SINGLE_GROUP_SCHEDULING_PUT, PATH_RULES, PATH_RULES_POST, PATH_RULES_TRIGGER,
				PATH_RULES_SOLVE, PATH_CHANNEL_STANDBY_THRESHOLD_PUT,
				PATH_GLOBAL_COMMAND, PATH_CHANNEL_COMMAND, PATH_CHANNEL_REPLACEMENT });
	}

	@Override
	public GsonBuilder createConverter() {
		// The triggers registry adapts the polymorphic Trigger field of rules, so posted rules
		// deserialize into their concrete trigger subclasses that applyRuleEffect and
		// isRuleSatisfied cast to.
		GsonBuilder converter = new GsonBuilder();
		final TypeRegistry<Trigger> triggers = Trigger
				.createTypeRegistry();
		converter.registerTypeAdapterFactory(triggers);
		for (final ExclusionStrategy filter : new ExclusionStrategy[] { new ExclusionStrategy() {

			@Override
			public boolean shouldSkipClass(Class<?> classOfT) {
				// isAssignableFrom is true for GroupedState itself and for every type it extends
				// or implements, so values of those declared types are left out of the JSON.
				return classOfT.isAssignableFrom(GroupedState.class);
			}

			@Override
			public boolean shouldSkipField(FieldAttributes first) {
				// These field names are skipped wherever they occur, in every class; a new field
				// with one of these names in any model class will silently vanish from demo
				// responses and requests.
				switch (first.getName()) {
					case "ungroupedChannels":
					case "groupedState":
					case "channelAndTriggerTypeList":
					case "measurementChannels":
					case "meterChannels":
					case "mergedGarveRoChannels":
					case "sensorChannels":
						return true;
					default:
						return false;
				}
			}
		} }) {
			// the filter applies to both serialization and deserialization
			converter.setExclusionStrategies(filter);
		}
		return converter;
	}

	@Override
	public String clearObject(String uriValue) {
		// A DELETE on a rule path removes only that rule; a rule id that is not found, or any
		// other path, sets objectCache to null, dropping all demo state.
		String path = Uri.parse(uriValue).getPath();
		if (path.matches(PATH_RULES)) {
			final Matcher ruleMatcher = Pattern.compile(PATH_RULES).matcher(path);
			if (ruleMatcher.matches()) {
				String ruleId = ruleMatcher.group(1);
				for (Group group : objectCache.values()) {
					List<Rule> rules = group.getRules();
					for (Rule rule : rules) {
						if (rule.getRuleId().equals(ruleId)) {
							// Removing from the list inside the for-each is followed at once by a
							// return, so iteration never continues over the modified list.
							rules.remove(rule);
							// Re-evaluation after removal refreshes the active flags and events of
							// the rules that remain.
							evaluateAllRules();
							return "";
						}
					}
				}
			}
		}
		// any other deletion clears the cache
		objectCache = null;
		return "";
	}

	@Override
	public String serializeCache(String uriValue) {
		String path = Uri.parse(uriValue).getPath();
		// Recomputed on every read so hasScheduling, today's operations, next actions and meter
		// prices reflect the current time and the schedules map.
		refreshSchedules();
		Object object;
		if (path.matches(PATH_SINGLE_GROUP)) {
			final Matcher groupMatcher = Pattern.compile(PATH_SINGLE_GROUP).matcher(path);
			if (groupMatcher.matches()) {
				// An unknown group id gives whatever serialize makes of null; it does not fall
				// back to the whole cache.
				object = objectCache.get(groupMatcher.group(1));
				return serialize(object);
			}
		} else if (path.matches(PATH_SINGLE_GROUP_SCHEDULING)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_SINGLE_GROUP_SCHEDULING)
					.matcher(path);
			if (schedulingMatcher.matches()) {
				// The schedule is looked up by the group id from the path, matching the key
				// decodeJson and decodeText store it under.
				object = schedules.get(schedulingMatcher.group(1));
				return serialize(object);
			}
		} else if (path.matches(PATH_RULES)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_RULES).matcher(path);
			if (schedulingMatcher.matches()) {
				String name = schedulingMatcher.group(1);
				// Rule ids are searched across all groups; if none matches, control falls out of
				// this branch and the whole cache is returned.
				for (Group group : objectCache.values()) {
					for (Rule ruleIterator : group.getRules()) {
						if (ruleIterator.getRuleId().equals(name)) {
							return serialize(ruleIterator);
						}
					}
				}
			}
		}
		return serialize(objectCache);
	}

	@Override
	public boolean initialize() {
		// When the base class reports failure, demo timestamps, schedules and rule states are left
		// untouched.
		if (!super.initialize()) {
			return false;
		}
		DateTimeZone zone = AppPreferences.getTimeZone(context);
		// Demo history in the user's time zone: the last duration test was 7 days ago at 07:42,
		// and the next one is 84 days after that, so 77 days from today.
		final DateTime lastDurationTest = new DateTime(zone)
				.withMillisOfDay(0)
				.minusDays(7)
				.withHourOfDay(7)
				.withMinuteOfHour(42);
		final DateTime nextDurationTest = lastDurationTest
				.plusDays(84);

		// The last functional test was 3 days ago at 09:16, and the next is 7 days after it, so 4
		// days from today.
		final DateTime lastFunctTest = new DateTime(zone)
				.withMillisOfDay(0)
				.minusDays(3)
				.withHourOfDay(9)
				.withMinuteOfHour(16);
		final DateTime nextFunctTest = lastFunctTest
				.plusDays(7);
		// Read from the application-wide default preferences; an unset country is the empty string
		// and leaves product types unchanged.
		String country = PreferenceManager.getDefaultSharedPreferences(SmartlinkApplication.instance).getString("userCountry", "");

		for (final Group group : objectCache.values()) {
			for (final Channel channel : group.getChannels()) {
				if (channel.isGarveRo()) {

					final LampStatus elStatus = channel.getElLampStatus();
					elStatus.setLastDurationTestSuccess(true);
					elStatus.setLastDurationTestTimestamp(lastDurationTest.getMillis());
					elStatus.setNextDurationTestTimestamp(nextDurationTest.getMillis());
					elStatus.setLastFunctTestSuccess(true);
					elStatus.setLastFunctTestTimestamp(lastFunctTest.getMillis());
					elStatus.setNextFunctTestTimestamp(nextFunctTest.getMillis());


					// For a French user every GarveRo channel gets the same product reference,
					// replacing the one in the bundled resource.
					if ("FR".equalsIgnoreCase(country)) channel.setProductType(ElProductTypeEnum.OVA59130.getRef());
				}
			}
		}

		// local schedules
		final Scheduling schedule = (Scheduling) loadResource(R.raw.scheduling, context, Scheduling.class);
		// The bundled scheduling is stored under its own group id, so refreshSchedules attaches it
		// to that group only.
		this.schedules.put(schedule.getGroupId(), schedule);

		// Runs last so rule flags reflect the timestamps and product types set above.
		evaluateAllRules();
		return true;
	}

	@Override
	public String decodeJson(String uriValue, String json) {
		String path = Uri.parse(uriValue).getPath();
		if (path.matches(PATH_ALL_GROUPS)) {
			// A PUT on the group list only renames and re-icons: label and icon are copied from
			// the posted group with the same key, every other posted field is ignored, and groups
			// missing on either side are skipped.
			final HashMap<String, Group> newGroups = parseObject(json, objectClass);
			final Set<String> restoredKeys = objectCache.keySet();
			for (String key : restoredKeys) {
				final Group restoredGroup = objectCache.get(key);
				final Group jsonGroup = newGroups.get(key);
				if (null != restoredGroup && null != jsonGroup) {
					restoredGroup.setLabel(jsonGroup.getLabel());
					restoredGroup.setIcon(jsonGroup.getIcon());
				}
			}
			return serialize(objectCache);
		}else if (path.matches(PATH_SINGLE_GROUP_SCHEDULING_PUT)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_SINGLE_GROUP_SCHEDULING_PUT)
					.matcher(path);
			if (schedulingMatcher.matches()) {
				// The posted scheduling replaces the stored one whole, including its id; the
				// scheduling id in the path is not checked.
				final Scheduling scheduling = parseObject(json, Scheduling.class);
				this.schedules.put(schedulingMatcher.group(1), scheduling);
				refreshSchedules();
				return serialize(this.schedules.get(schedulingMatcher.group(1)));
			}
		} else if (path.matches(PATH_RULES)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_RULES).matcher(path);
			final Rule rule = parseObject(json, Rule.class);
			if (schedulingMatcher.matches()) {
				final String id = schedulingMatcher.group(1);
				// The group is found through the posted rule's trigger group id, not the path; the
				// rule is replaced only if that group holds a rule with the path's id, otherwise
				// the answer is an empty string.
				String groupId = rule.getTrigger().getGroupId();
				final Group group = objectCache.get(groupId);
				if(group != null){
					List<Rule> groups = group.getRules();
					for (int i=0; i < groups.size() ; i++) {
						Rule ruleIterator = groups.get(i);
						if (ruleIterator.getRuleId().equals(id)) {
							// Replacing in place keeps the rule's position in the group's list.
							groups.set(i, rule);
							evaluateAllRules();
							return serialize(
									rule);
						}
					}
				}
			}
			return "";
		} else if (path.matches(PATH_CHANNEL_STANDBY_THRESHOLD_PUT)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_CHANNEL_STANDBY_THRESHOLD_PUT).matcher(path);
			if (schedulingMatcher.matches()) {
				final ChannelThresholdRequest channelThresholdRequest = parseObject(json, ChannelThresholdRequest.class);
				String groupId = schedulingMatcher.group(1);
				String channelId = schedulingMatcher.group(2);
				// An unknown group leaves everything unchanged but still answers with an empty
				// string.
				final Group group = objectCache.get(groupId);
				if(group != null){
					Channel channel = group.findChannel(channelId);
					channel.setStandbyThreshold(channelThresholdRequest.getStandbyThreshold());
					// A standby threshold of 0 disables every LOAD_STATUS rule of the group whose
					// trigger watches the standby load; other thresholds leave rule enabled flags
					// as they are.
					if (channelThresholdRequest.getStandbyThreshold() == 0) {
						// tous les rules de l'émergency banc qui était activé doit être désactivée
						for (Rule rule : group.getRules()){
							if (rule.getType() == RuleType.LOAD_STATUS
									&& ((LoadStatusTrigger) rule.getTrigger()).isStandbyLoad())
								rule.setEnabled(false);
						}
					}
				}
			}
			return "";
		} else if (path.matches(PATH_CHANNEL_REPLACEMENT)) {
			// The demo gateway pairs the new sensor at once: the channel reports its address from
			// the next GET on. An unknown channel gets 404.
			final Matcher replacementMatcher = Pattern.compile(PATH_CHANNEL_REPLACEMENT).matcher(path);
			// The group is looked up from the channel id alone, so the same id in two groups
			// resolves to the first group the cache iteration yields.
			final Group group = replacementMatcher.matches() ? findGroupByChannel(replacementMatcher.group(1)) : null;
			if (group == null) {
				return null;
			}
			group.findChannel(replacementMatcher.group(1)).setDeviceAddress(
					String.valueOf(parseObject(json, ChannelReplacementRequest.class).getDeviceAddress()));
			return "";
		}
		return super.decodeJson(uriValue, json);
	}

	@Override
	public String decodeText(String uriValue, String text) {
		final Uri uri = Uri.parse(uriValue);
		String path = uri.getPath();
		if (path.matches(PATH_OPERATE)) {
			final Matcher groupMatcher = Pattern.compile(PATH_OPERATE).matcher(path);
			if (groupMatcher.matches()) {
				String channelId = groupMatcher.group(1);
				// The first group containing the channel handles the request; if no group has it,
				// control reaches the base class.
				for (final Group group : objectCache.values()) {
					final Channel channel = group.findChannel(channelId);
					if (channel != null) {
						// "on" closes the channel and closes every meter channel with load status
						// in the same group with load ON; "off" does the opposite; any other value
						// changes nothing but still re-evaluates rules.
						switch (uri.getQueryParameter("operation")) {
							case "on":
								channel.setState(ChannelState.CLOSE);
								for (Channel iterator : group.getChannels()) {
									if (iterator.isMeterWithLoadStatus()) {
										iterator.setLoadStatus(ChannelLoadStatus.ON);
										iterator.setState(ChannelState.CLOSE);
									}
								}
								break;
							case "off":
								channel.setState(ChannelState.OPEN);
								for (Channel iterator : group.getChannels()) {
									if (iterator.isMeterWithLoadStatus()) {
										iterator.setLoadStatus(ChannelLoadStatus.OFF);
										iterator.setState(ChannelState.OPEN);
									}
								}
								break;
						}

						// reevaluate groups rules
						evaluateAllRules();

						try {
							// The response value comes from the @SerializedName annotation on the
							// effective state's enum constant.
							final ChannelState channelState = channel.getEffectiveState();
							// Enum constants are public static fields named after the constant, so
							// getField with name() finds the constant's field and its annotation.
							final Field channelStateField = channelState.getClass().getField(
									channelState.name());
							final SerializedName annotation = channelStateField
									.getAnnotation(SerializedName.class);
							return "{\"stateValue\":\"" + annotation.value() + "\"}";
						} catch (NoSuchFieldException e) {
							// ignore
						}
					}
				}
			}
		} else if (path.matches(PATH_GLOBAL_COMMAND)) {
			// A null channel id sends the command to every group that has a GarveRo channel.
			final ElCommand elCommand = parseObject(text, ElCommand.class);
			sendCommand(elCommand,null);
			try {
				// The 2 s sleep blocks the calling thread before the result is returned, giving
				// the command the delay of a gateway round trip.
				Thread.sleep(2000) ;
			}catch (InterruptedException e){}
			return serialize(new OperationResult());
		} else if (path.matches(PATH_CHANNEL_COMMAND)) {
			final Matcher groupMatcher = Pattern.compile(PATH_CHANNEL_COMMAND).matcher(path);
			if (groupMatcher.matches()) {
				final String channelId = groupMatcher.group(1);
				final ElCommand elCommand = parseObject(text, ElCommand.class);
				// If the path id matches no GarveRo channel, sendCommand finds no group and only
				// the delay and the empty result remain.
				sendCommand(elCommand,channelId);
			}
			try {
				Thread.sleep(2000) ;
			}catch (InterruptedException e){}
			return serialize(new OperationResult());
		} else if (path.matches(PATH_SINGLE_GROUP_SCHEDULING)) {
			final Matcher schedulingMatcher = Pattern.compile(PATH_SINGLE_GROUP_SCHEDULING)
					.matcher(path);
			if (schedulingMatcher.matches()) {
				// create new Scheduling
				final String id = Long.toString(new Random().nextLong(), 36);
				final Scheduling scheduling = parseObject(text, Scheduling.class);
				scheduling.setId(id);
				this.schedules.put(schedulingMatcher.group(1), scheduling);
				refreshSchedules();
				return serialize(this.schedules.get(schedulingMatcher.group(1)));
			}
		} else if (path.matches(PATH_RULES_POST)) {
			final Rule rule = parseObject(text, Rule.class);
			// New rules get a random base-36 id and are marked removable, so they can later be
			// deleted through clearObject.
			final String id = Long.toString(new Random().nextLong(), 36);
			rule.setRuleId(id);
			rule.setRemovable(true);
			String groupId = rule.getTrigger().getGroupId();
			final Group group = objectCache.get(groupId);
			if(group != null){
				// Load_Status trigger off
				if(rule.getType() == RuleType.LOAD_STATUS && rule.getTrigger().getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF){
					// trouver le produit type du lampe préféré
					Channel channel = group.findChannel(rule.getTrigger().getChannelId());
					if(channel != null){
						// A product type ending in "2" marks a channel whose off state does not
						// cut the load; applyRuleEffect and isRuleSatisfied use the same test, so
						// the rule is stored with the matching trigger type and load status.
						if(channel.getProductType().endsWith("2")){
							rule.getTrigger().setType(TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT);
							((LoadStatusTrigger)rule.getTrigger()).setLoadStatus("off_without_cut");
						}
					}
				}
				group.getRules().add(rule);
				evaluateAllRules();
				return serialize(
						rule);
			}
			return "";
		} else if (path.matches(PATH_RULES_TRIGGER) || path.matches(PATH_RULES_SOLVE)) {
			// The posted rule only supplies the rule id and the trigger's group id; the effect is
			// applied to the cached rule, which is also what is returned.
			final Rule rule = parseObject(text, Rule.class);
			final String ruleId = rule.getRuleId();
			String groupId = rule.getTrigger().getGroupId();
			final Group group = objectCache.get(groupId);
			if(group != null){
				List<Rule> groups = group.getRules();
				for (int i=0; i < groups.size() ; i++) {
					Rule ruleIterator = groups.get(i);
					if (ruleIterator.getRuleId().equals(ruleId)) {
						// fake wait of 1s
						try {
							Thread.sleep(1000) ;
						}catch (InterruptedException e){}
						// The same branch serves both paths; the trigger path applies the effect,
						// the solve path restores the normal state.
						applyRuleEffect(group, ruleIterator, path.matches(PATH_RULES_TRIGGER));
						return serialize(
								ruleIterator);
					}
				}
			}

			return "";
		}

		return super.decodeText(uriValue, text);
	}

	@Override
	public void reset() {
		super.reset();
		// Dropping the schedules makes every group report no scheduling on the next refresh.
		schedules.clear();
	}

	/**
	 * Simulates a rule firing (modeTrigger true) or being solved (false) by changing the channel
	 * state, load status or sensor value that isRuleSatisfied reads, then re-evaluates every rule.
	 * Rule types without a state to simulate just get their active flags set directly. The channel
	 * is looked up by the trigger's channel id and used without a null check.
	 */
	public final void applyRuleEffect(Group group, Rule rule, boolean modeTrigger){
		final Channel channel ;
		ChannelState newState;
		switch (rule.getType()){
			case POWER_TAG_AMBIANT_BATTERY_LOW:
				rule.setActive(AppPreferences.isBatteryLow(context));
				// The three known battery-level rule ids map to sensor indexes 0, 1 and 2; any
				// other id keeps its sensor index.
				if (rule.getRuleId().equals("000AlarmSensorBatteryLevel")) rule.getTrigger().setSensorIndex(0);
				if (rule.getRuleId().equals("001AlarmSensorBatteryLevel")) rule.getTrigger().setSensorIndex(1);
				if (rule.getRuleId().equals("002AlarmSensorBatteryLevel")) rule.getTrigger().setSensorIndex(2);
				rule.getTrigger().setActive(AppPreferences.isBatteryLow(context));
				// the channel state is then handled as for a trip detection
			case TRIP_DETECTION:
				channel = group.findChannel(rule.getTrigger().getChannelId());
				// Trigger trips the channel and solve closes it, which isRuleSatisfied reads
				// through the effective state.
				newState = modeTrigger ? ChannelState.TRIP : ChannelState.CLOSE;
				channel.setState(newState);
				break;
			case STATUS_CHANGED:
				StatusChangedTrigger t = (StatusChangedTrigger) rule.getTrigger() ;
				channel = group.findChannel(t.getChannelId());
				// Trigger puts the channel into the state the trigger watches for; solve always
				// closes it, whatever state it had before.
				newState = modeTrigger ? t.getState() : ChannelState.CLOSE;
				channel.setState(newState);
				break;
			case LOAD_STATUS:
				LoadStatusTrigger loadStatusTrigger = (LoadStatusTrigger)rule.getTrigger();
				Channel channelId = group.findChannel(loadStatusTrigger.getChannelId());
				boolean withoutCut = channelId.getProductType().endsWith("2");
				ChannelLoadStatus loadStatus;
				// Solving restores ON except for an ON trigger, whose solve turns the load off, or
				// off without cut on a "2" product.
				ChannelLoadStatus restoredStatus = ChannelLoadStatus.ON;
				switch (loadStatusTrigger.getType()){
					case LOAD_STATUS_TRIGGER_ON:
						loadStatus = ChannelLoadStatus.ON;
						if(withoutCut) restoredStatus = ChannelLoadStatus.OFF_WITHOUT_CUT ;
						else restoredStatus = ChannelLoadStatus.OFF ;
						break;
					case LOAD_STATUS_TRIGGER_OFF:
						// OFF and OFF_WITHOUT_CUT triggers give the same result: the channel's
						// product type, not the trigger type, picks between OFF and
						// OFF_WITHOUT_CUT.
						if(withoutCut) loadStatus = ChannelLoadStatus.OFF_WITHOUT_CUT ;
						else loadStatus = ChannelLoadStatus.OFF ;
						break;
					case LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT:
						if(withoutCut) loadStatus = ChannelLoadStatus.OFF_WITHOUT_CUT ;
						else loadStatus = ChannelLoadStatus.OFF ;
						break;
					case LOAD_STATUS_TRIGGER_STANDBY:
						loadStatus = ChannelLoadStatus.STAND_BY;
						break;
					default:
						loadStatus = ChannelLoadStatus.ON ;
				}
				channelId.setLoadStatus(modeTrigger ? loadStatus : restoredStatus);

				List<Rule> groups = group.getRules();
				// Clearing the forced flag of every load-status rule in the group first means at
				// most one of them stays forced, and only while this rule is triggered.
				for (int i=0; i < groups.size() ; i++) {
					Rule b = groups.get(i);
					if(b.getType() == RuleType.LOAD_STATUS) forcedRules.put(b.getRuleId(), false) ;
				}
				forcedRules.put(rule.getRuleId(),modeTrigger) ;
				break ;
			case LOAD_OVERLOAD:
				LoadOverloadTrigger loadOverload = (LoadOverloadTrigger)rule.getTrigger();
				channelId = group.findChannel(loadOverload.getChannelId());
				// Overload and voltage loss replace the load status, so the forced flags of the
				// group's load-status rules are cleared as well.
				channelId.setLoadStatus(modeTrigger ? ChannelLoadStatus.LOAD_OVERLOAD : ChannelLoadStatus.ON) ;

				List<Rule> groups1 = group.getRules();
				for (int i=0; i < groups1.size() ; i++) {
					Rule b = groups1.get(i);
					if(b.getType() == RuleType.LOAD_STATUS) forcedRules.put(b.getRuleId(), false) ;
				}
				break ;
			case LOAD_VOLTAGE_LOST:
				LoadVoltageLostTrigger loadVoltageLostTrigger = (LoadVoltageLostTrigger)rule.getTrigger();
				channelId = group.findChannel(loadVoltageLostTrigger.getChannelId());
				channelId.setLoadStatus(modeTrigger ? ChannelLoadStatus.LOAD_0V_CASE : ChannelLoadStatus.ON) ;

				List<Rule> groups2 = group.getRules();
				for (int i=0; i < groups2.size() ; i++) {
					Rule b = groups2.get(i);
					if(b.getType() == RuleType.LOAD_STATUS) forcedRules.put(b.getRuleId(), false) ;
				}
				break ;
			case SENSOR_THRESHOLD:
				SensorThresholdTrigger sensorThreshold = (SensorThresholdTrigger) rule.getTrigger() ;
				String node = sensorThreshold.getChannelId();
				int value = sensorThreshold.getThreshold();
				channel = group.findChannel(node) ;
				// on ajoute/enlève 2 au threshold si modeTrigger
				Long threValue = Long.valueOf(value);
				// The sensor is pushed 2 units across the threshold, clamped to the channel's
				// analog range; for example "gte" with threshold 30 and maximum 100 gives 32 on
				// trigger and 28 on solve, and "lte" gives the reverse. Any other operator keeps
				// the value equal to the threshold.
				switch (sensorThreshold.getOperator()){
					case "gte":
						if(modeTrigger) threValue = (long)Math.min(channel.getAnalogMaxValue(),value + 2);
						else threValue = (long)Math.max(channel.getAnalogMinValue(),value - 2);
						break;
					case "lte":
						if(modeTrigger) threValue = (long)Math.max(channel.getAnalogMinValue(),value - 2);
						else threValue = (long)Math.min(channel.getAnalogMaxValue(),value + 2);
						break;
				}
				channel.setSensorValue(threValue) ;
				break ;
			case WIRELESS_SENSOR_ON_THRESHOLD_EVENT:
				InstantValueThresholdTrigger wireless = (InstantValueThresholdTrigger) rule.getTrigger() ;
				String nodeWireless = wireless.getChannelId();
				int valueWireless = wireless.threshold;
				channel = group.findChannel(nodeWireless) ;
				// on ajoute/enlève 2 au threshold si modeTrigger
				Long threValueWireless = Long.valueOf(valueWireless);
				// Same 2-unit shift as for sensor thresholds, with the threshold read straight
				// from the trigger's field.
				switch (wireless.getOperator()){
					case "gte":
						if(modeTrigger) threValueWireless = (long)Math.min(channel.getAnalogMaxValue(),valueWireless + 2);
						else threValueWireless = (long)Math.max(channel.getAnalogMinValue(),valueWireless - 2);
						break;
					case "lte":
						if(modeTrigger) threValueWireless = (long)Math.max(channel.getAnalogMinValue(),valueWireless - 2);
						else threValueWireless = (long)Math.min(channel.getAnalogMaxValue(),valueWireless + 2);
						break;
				}
				channel.setSensorValue(threValueWireless) ;
				break ;
			case AUXILIARY_COMMUNICATION_LOST:
				AuxiliaryCommunicationLostTrigger auxiliaryCommunicationLostTrigger = (AuxiliaryCommunicationLostTrigger) rule.getTrigger();
				channel = group.findChannel(auxiliaryCommunicationLostTrigger.getChannelId()) ;
				// A temperature sensor shows lost communication as a null value, which
				// isRuleSatisfied tests; solve puts back a reading of -19. Other channel kinds
				// only toggle the rule flags.
				if(channel.isTemperatureSensor()){
					channel.setSensorValue(modeTrigger ? null : -19L);
				}else{
					rule.setActive(modeTrigger);
					rule.getTrigger().setActive(modeTrigger);
				}
				break ;
			case EXIWAY_INHIBIT_TEST:
				ExiwayInhibitTestTrigger exiwayInhibitTestTrigger = (ExiwayInhibitTestTrigger)rule.getTrigger();
				channel = group.findChannel(exiwayInhibitTestTrigger.getChannelId()) ;
				// On a GarveRo channel the inhibit flag lives in the lamp status, which
				// isRuleSatisfied reads; otherwise the rule flags are toggled directly.
				if(channel.isGarveRo()) {
					channel.getElLampStatus().setInhibitTests(modeTrigger) ;
				}else{
					rule.setActive(modeTrigger);
					rule.getTrigger().setActive(modeTrigger);
				}
				break ;
			default:
				rule.setActive(modeTrigger);
				rule.getTrigger().setActive(modeTrigger);
		}
		// Re-evaluation may overwrite the flags set above with what isRuleSatisfied derives from
		// the new channel state.
		evaluateAllRules();
	}

	/**
	 * Derives whether a rule is currently met from the channel its trigger names. Rule types that
	 * channel state cannot express return the rule's own active flag, so for them the flag set by
	 * applyRuleEffect persists through re-evaluation. An unknown channel id leads to a
	 * NullPointerException, which evaluateAllRules catches.
	 */
	public final boolean isRuleSatisfied(Rule rule, Group group){
		switch (rule.getType()){
			case TRIP_DETECTION:
				return group.findChannel(rule.getTrigger().getChannelId()).getEffectiveState() == ChannelState.TRIP ;
			case STATUS_CHANGED:
				StatusChangedTrigger t = (StatusChangedTrigger) rule.getTrigger() ;
				return group.findChannel(t.getChannelId()).getEffectiveState() == t.getState() ;
			case LOAD_STATUS:
				LoadStatusTrigger loadStatusTrigger = (LoadStatusTrigger)rule.getTrigger();
				String channelId = loadStatusTrigger.getChannelId();
				// A load-status rule without a channel is never met.
				if(channelId == null) return false;
				boolean isInTime = false;
				// A null scheduling list means no time window applies, so only a forced flag can
				// make the rule met.
				List<SchedulingRule> activeSchedulingRules = loadStatusTrigger.getSchedulingRules() ;
				if (activeSchedulingRules != null) {
					DateTime now = new DateTime(AppPreferences.getTimeZone(context));
					int hour = now.getHourOfDay();
					int minute = now.getMinuteOfHour();
					// Joda numbers days 1 (Monday) to 7 (Sunday), so the modulo gives Sunday 0 and
					// Monday to Saturday 1 to 6, the numbering that Calendar.DAY_OF_WEEK - 1 gives
					// in refreshSchedules.
					SchedulingRuleDayEnum today = SchedulingRuleDayEnum.values()[(DateTime.now().getDayOfWeek() + 7 - 7) % 7];
					for (SchedulingRule schedulingRule : activeSchedulingRules) {
						for (SchedulingRuleDayEnum day : schedulingRule.getDays()) {
							if (today.equals(day)) {
								for (SchedulingRuleEventItem hourRule : schedulingRule.getHours()) {
									// An item with on and off both at 00:00 covers the whole day.
									// Otherwise, with on 08:30 and off 18:15: 12:05 is inside
									// because 8 < 12 < 18; 08:10 is outside because 30 > 10; 18:15
									// is inside because 15 <= 15.
									if (hourRule.getOnHour() == 0 && hourRule.getOnMinute() == 0 && hourRule.getOffHour() == 0 && hourRule.getOffMinute() == 0) {   // 00:00
										isInTime = true;
									} else if (hourRule.getOnHour() < hour && hour < hourRule.getOffHour()) {
										isInTime = true;
									} else {
										if (hourRule.getOnHour() == hour) {
											if (hourRule.getOnMinute() <= minute) {
												isInTime = true;
											}
										} else if (hour == hourRule.getOffHour()) {
											if (minute <= hourRule.getOffMinute()) {
												isInTime = true;
											}
										}
									}
								}
								// Only the first matching day of a scheduling rule is checked, and
								// the outer loop stops at the first rule that puts now in its
								// window.
								break ;
							}
						}
						if(isInTime){
							break;
						}
					}
				}

				// A load-status rule is met only when it is in its time window or forced by a
				// trigger, and the channel's load status equals the one its trigger type watches;
				// any other trigger type is not met.
				if(isInTime || (forcedRules.containsKey(rule.getRuleId()) && forcedRules.get(rule.getRuleId()))){
					switch (loadStatusTrigger.getType()){
						case LOAD_STATUS_TRIGGER_ON:
							return ChannelLoadStatus.ON == group.findChannel(channelId).getLoadStatus() ;
						case LOAD_STATUS_TRIGGER_OFF:
							return ChannelLoadStatus.OFF == group.findChannel(channelId).getLoadStatus() ;
						case LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT:
							return ChannelLoadStatus.OFF_WITHOUT_CUT == group.findChannel(channelId).getLoadStatus() ;
						case LOAD_STATUS_TRIGGER_STANDBY:
							return ChannelLoadStatus.STAND_BY == group.findChannel(channelId).getLoadStatus() ;
					}
				}

				return false;
			case LOAD_OVERLOAD:
				LoadOverloadTrigger loadOverload = (LoadOverloadTrigger)rule.getTrigger();
				channelId = loadOverload.getChannelId();
				// A missing channel id breaks out of the switch, so the rule's stored active flag
				// is returned.
				if(channelId == null) break;
				return ChannelLoadStatus.LOAD_OVERLOAD == group.findChannel(channelId).getLoadStatus() ;
			case LOAD_VOLTAGE_LOST:
				LoadVoltageLostTrigger loadVoltageLostTrigger = (LoadVoltageLostTrigger)rule.getTrigger();
				channelId = loadVoltageLostTrigger.getChannelId();
				if(channelId == null) break;
				return ChannelLoadStatus.LOAD_0V_CASE == group.findChannel(channelId).getLoadStatus() ;
			case SENSOR_THRESHOLD:
				SensorThresholdTrigger sensorThreshold = (SensorThresholdTrigger) rule.getTrigger() ;
				String node = sensorThreshold.getChannelId();
				int value = sensorThreshold.getThreshold();
				Channel channel = group.findChannel(node) ;
				// A sensor with no value never meets a threshold rule; an operator other than
				// "gte" or "lte" falls back to the stored active flag.
				if(channel.getSensorValue() == null) return false;
				switch (sensorThreshold.getOperator()){
					case "gte":
						return channel.getSensorValue() >= value;
					case "lte":
						return channel.getSensorValue() <= value ;
				}
				break ;
			case WIRELESS_SENSOR_ON_THRESHOLD_EVENT:
				InstantValueThresholdTrigger wirelessTrigger = (InstantValueThresholdTrigger) rule.getTrigger() ;
				node = wirelessTrigger.getChannelId();
				value = wirelessTrigger.threshold;
				channel = group.findChannel(node) ;
				if(channel.getSensorValue() == null) return false;
				switch (wirelessTrigger.getOperator()){
					case "gte":
						return channel.getSensorValue() >= value;
					case "lte":
						return channel.getSensorValue() <= value ;
				}
				break ;
			case AUXILIARY_COMMUNICATION_LOST:
				AuxiliaryCommunicationLostTrigger auxiliaryCommunicationLostTrigger = (AuxiliaryCommunicationLostTrigger)rule.getTrigger();
				channel = group.findChannel(auxiliaryCommunicationLostTrigger.getChannelId()) ;
				if(channel.isTemperatureSensor()){
					// For temperature sensors lost communication means a null value; other
					// channels keep the flag applyRuleEffect set.
					return channel.getSensorValue() == null;
				}
				break ;
			case EXIWAY_INHIBIT_TEST:
				ExiwayInhibitTestTrigger exiwayInhibitTestTrigger = (ExiwayInhibitTestTrigger)rule.getTrigger();
				channel = group.findChannel(exiwayInhibitTestTrigger.getChannelId()) ;
				if(channel.isGarveRo()) {
					return channel.getElLampStatus().getInhibitTests() ;
				}
				break ;
			default:
				return rule.isActive() ;
		}
		return rule.isActive();
	}

	/**
	 * Groups are selected by having a GarveRo channel that matches the id, or any GarveRo channel
	 * when it is null, and each group is added once. The command then acts on all GarveRo channels
	 * of a selected group, not only the requested one.
	 */
	public void sendCommand(ElCommand command, String channelId){       // channelId null == tout le module
		//  filtrage selon le channelId
		ArrayList<Group> groups = new ArrayList<>() ;
		for (final Group group : objectCache.values()) {
			for (final Channel channel : group.getChannels()) {
				if(channel.isGarveRo()){
					if(channelId == null || channelId.equals(channel.getChannelId())){
						groups.add(group);
						break;
					}
				}
			}
		}
		if(ElCommand.SYNCHRONIZE_CLOCKS.equals(command)){
			Timer timer = new Timer();
			// After 10 s a sync-result info event, built as JSON and converted with the events
			// converter, is appended to the events cache; it is scheduled even when no group was
			// selected.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					EventsDemoApi.DemoEvents events = eventsApi.objectCache;
					Gson converter = eventsApi.createConverter().create();
					Long timestamp = System.currentTimeMillis();
					JsonObject json = new JsonObject();
					json.addProperty("id", Long.toString(new Random().nextLong(), 36));
					json.addProperty("timestamp", timestamp);
					json.addProperty("initialTimestamp", timestamp);
					json.addProperty("unread", true);
					json.addProperty("category", "info");
					json.addProperty("status", true);
					JsonElement type = converter.toJsonTree(EventType.EXIWAY_SYNC_RESULT_EVENT);
					json.add("type", type);
					Event event = converter.fromJson(json, Event.class);
					events.add(event);
				}
			}, 10000);
		}

		DateTimeZone zone = AppPreferences.getTimeZone(context);
		// After clock synchronisation the next duration test is 84 days and the next functional
		// test 7 days from now, the same spacing initialize uses.
		final Long nextDurationTest = new DateTime(zone).plusDays(84).getMillis();
		final Long nextFunctTest = new DateTime(zone).plusDays(7).getMillis();

		for (final Group group : groups) {
			// The first selected group that does not allow the command ends the loop, so groups
			// after it get no command.
			if(!group.isCommandAllowed(command)) break;
			if(ElCommand.SYNCHRONIZE_CLOCKS.equals(command)){
				for (final Channel channel : group.getChannels()) {
					if (channel.isGarveRo() ) {
						final LampStatus elStatus = channel.getElLampStatus();
						if (elStatus != null) {
							elStatus.setNextDurationTestTimestamp(nextDurationTest);
							elStatus.setNextFunctTestTimestamp(nextFunctTest);
						}
					}
				}
			}else if(ElCommand.FUNCTIONAL_TEST_START.equals(command)){
				for (final Channel channel : group.getChannels()) {
					if (channel.isGarveRo() ) {
						final LampStatus elStatus = channel.getElLampStatus();
						// Each GarveRo channel gets its own timer: a started event now, then after
						// 20 s a success event, a successful last-test time and the lamp status
						// from before the test, ON when there was no lamp status.
						final LampStatusEnum oldStatus = elStatus != null ? elStatus.getLampStatus() : LampStatusEnum.ON;
						if(elStatus != null) elStatus.setLampStatus(LampStatusEnum.FUNCTIONAL_TEST);
						Event event1 = eventsApi.createInfoEvent(EventType.EXIWAY_FUNCTIONAL_TEST_STARTED_EVENT, group, channel, System.currentTimeMillis());
						eventsApi.objectCache.add(event1);
						Timer timer  = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								Event event = eventsApi.createInfoEvent(EventType.EXIWAY_FUNCTIONAL_TEST_SUCCESS_EVENT, group, channel, System.currentTimeMillis());
								eventsApi.objectCache.add(event);
								if(elStatus != null) {
									elStatus.setLastFunctTestSuccess(true);
									elStatus.setLastFunctTestTimestamp(System.currentTimeMillis());
									elStatus.setLampStatus(oldStatus);
								}
							}
						}, 20000);
					}
				}
			}else if(ElCommand.INHIBIT_ON.equals(command)){

				// rechercher la bonne rule (celle avec type EXIWAY_INHIBIT_TEST)
				for (Rule rule : group.getRules()){
					if(rule.getType() ==  RuleType.EXIWAY_INHIBIT_TEST ){
						// Only the first inhibit-test rule of the group is applied;
						// applyRuleEffect then sets the inhibit flag on that rule's channel.
						applyRuleEffect(group, rule, true);
						break;
					}
				}
			}else if(ElCommand.INHIBIT_OFF.equals(command)){

				// rechercher la bonne rule (celle avec type EXIWAY_INHIBIT_TEST)
				for (Rule rule : group.getRules()){
					if(rule.getType() ==  RuleType.EXIWAY_INHIBIT_TEST){
						applyRuleEffect(group, rule, false);
						break;
					}
				}
			}else if(ElCommand.SWITCH_ON.equals(command)){
				for (final Channel channel : group.getChannels()) {
					if (channel.isGarveRo() ) {
						final LampStatus elStatus = channel.getElLampStatus();
						// Only the first GarveRo channel with a lamp status is switched, because
						// of the break.
						if (elStatus != null) {
							elStatus.setLampStatus(LampStatusEnum.ON);
							break ;
						}
					}
				}
			}else if(ElCommand.SWITCH_OFF.equals(command)){
				for (final Channel channel : group.getChannels()) {
					if (channel.isGarveRo() ) {
						final LampStatus elStatus = channel.getElLampStatus();
						if (elStatus != null) {
							elStatus.setLampStatus(LampStatusEnum.OFF);
							break ;
						}
					}
				}
			}else if(ElCommand.LOCATE.equals(command)){

				// Every GarveRo channel shows identification for TimeoutConstants.tenSecondDelay,
				// then its timer restores the status it had before.
				for (final Channel channel : group.getChannels()) {
					if (channel.isGarveRo() ) {
						final LampStatus elStatus = channel.getElLampStatus();
						final LampStatusEnum oldStatus = elStatus != null ? elStatus.getLampStatus() : LampStatusEnum.ON;
						if(elStatus != null) {
							elStatus.setLampStatus(LampStatusEnum.IDENTIFICATION_RUNNING);
						}
						Timer timer  = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								if(elStatus != null) elStatus.setLampStatus(oldStatus);
							}
						}, TimeoutConstants.tenSecondDelay);
					}
				}
			}
		}
	}

	public void setConsumptionApi(ConsumptionDemoApi consoApi) {
		this.consoApi = consoApi;
	}

	/**
	 * Rebuilds, for every cached group, the scheduling flags, today's scheduled operations and the
	 * next on and off actions, then updates the consumption fields of meter channels. Day numbers
	 * run from Sunday 0 to Saturday 6 and index SchedulingRuleDayEnum.values().
	 */
	public final void refreshSchedules() {
		for (final String key : objectCache.keySet()) {
			final Group group = objectCache.get(key);
			final Scheduling scheduling = this.schedules.get(key);
			if (null == scheduling) {
				group.setHasScheduling(false);
				group.setDayScheduledOperations(null);
				group.setNextScheduledActions(null);
			} else {
				group.setHasScheduling(true);
				final Calendar now = AppPreferences.getUserCalendar();
				now.setTimeInMillis(System.currentTimeMillis());

				// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives the
				// 0-based index getEventItemsForDay expects.
				final int nowWeekDay = now.get(Calendar.DAY_OF_WEEK) - 1;
				group.setDayScheduledOperations(getEventItemsForDay(scheduling, nowWeekDay));
				final ArrayList<NextScheduledAction> schedule = new ArrayList<>();
				// A disabled scheduling still marks the group as scheduled but gives an empty list
				// of next actions.
				if (scheduling.isEnabled()) {
					final Calendar nowActionCal = AppPreferences.getUserCalendar() ;
					nowActionCal.setTimeInMillis(System.currentTimeMillis());

					final int nowActionDay = nowActionCal
							.get(Calendar.DAY_OF_WEEK) - 1;
					Calendar nextActionCal = AppPreferences.getUserCalendar() ;
					nextActionCal.setTimeInMillis(System.currentTimeMillis());
					final int hour = nextActionCal.get(Calendar.HOUR_OF_DAY);
					final int minutes = nextActionCal.get(Calendar.MINUTE);
					int day;
					boolean lightOn = true;
					boolean lightOff = true;
					day = nowActionDay;
					// Walks forward day by day, at most 7 days starting today, until both the next
					// on and the next off action are found; the loop ends when the day wraps back
					// to today, so today's earlier items are never taken as next week's.
					do {
						if (!lightOn && !lightOff) {
							break;
						}
						final List<SchedulingRuleEventItem> nextSchedule = getEventItemsForDay(
								scheduling, day);
						// Sorting by hour * 100 + minute orders items by on time, for example
						// 07:30 as 730 before 18:05 as 1805; it reorders only the fresh list from
						// getEventItemsForDay.
						Collections.sort(nextSchedule, new Comparator<SchedulingRuleEventItem>() {
							@Override
							public int compare(SchedulingRuleEventItem lhs,
											   SchedulingRuleEventItem rhs) {
								return (lhs.getOnHour() * 100 + lhs.getOnMinute())
										- (rhs.getOnHour() * 100 + rhs.getOnMinute());
							}
						});
						for (final SchedulingRuleEventItem item : nextSchedule) {
							// On the current day only strictly later times count, so an action at
							// the current minute is skipped; on later days the first item in
							// on-time order is taken. Example: Tuesday 19:00 with a daily 07:00 to
							// 18:00 item gives Wednesday 07:00 on and Wednesday 18:00 off.
							if (lightOn
									&& ((day != nowActionDay)
									|| (item.getOnHour() > hour) || ((item.getOnHour() == hour) && (item.getOnMinute() > minutes)))) {
								final NextScheduledAction expectedItem = new NextScheduledAction();
								expectedItem.setExpectedState(ChannelState.CLOSE);
								nextActionCal.set(Calendar.HOUR_OF_DAY, item.getOnHour());
								nextActionCal.set(Calendar.MINUTE, item.getOnMinute());
								nextActionCal.set(Calendar.SECOND, 0);
								nextActionCal.set(Calendar.MILLISECOND, 0);
								expectedItem.setTimestamp(nextActionCal.getTimeInMillis());
								schedule.add(expectedItem);
								lightOn = false;
							}
							// The off action comes from the first item, in on-time order, whose
							// off time is later, not necessarily the earliest off time of the day.
							if (lightOff
									&& ((day != nowActionDay)
									|| (item.getOffHour() > hour) || ((item.getOffHour() == hour) && (item
									.getOffMinute() > minutes)))) {
								final NextScheduledAction expectedItem = new NextScheduledAction();
								expectedItem.setExpectedState(ChannelState.OPEN);
								nextActionCal.set(Calendar.HOUR_OF_DAY, item.getOffHour());
								nextActionCal.set(Calendar.MINUTE, item.getOffMinute());
								lightOff =false;
								nextActionCal.set(Calendar.SECOND, 0);
								nextActionCal.set(Calendar.MILLISECOND, 0);
								expectedItem.setTimestamp(nextActionCal.getTimeInMillis());
								schedule.add(expectedItem);
							}
						}
						// Moving the calendar one day per loop keeps the hour and minute set above
						// on the date of the day being examined.
						nextActionCal.add(Calendar.HOUR_OF_DAY, 24);
						day++;
						day %= 7;
					} while (day != nowActionDay);
				}
				group.setNextScheduledActions(schedule);
			}

			// channel update
			for (final Channel channel : group.getChannels()) {
				if (channel.isMeter()) {

					channel.setMonthDeltaValue(this.consoApi.getCurrentDelta(
							channel.getChannelId()));
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					// Float.parseFloat throws when the "coefficient" preference is absent, because
					// the default passed here is null.
					float coefficient = Float.parseFloat(sharedPreferences.getString("coefficient", null));
					float val = this.consoApi.getCurrentDelta(channel.getChannelId());
					// The monthly delta is scaled by the price coefficient and 0.1, then truncated
					// to a long in hundredths; for example coefficient 0.15 and delta 20000 give 300.
					double result = coefficient * val * 0.1;
					channel.setMonthDeltaPrice((long) result) ;
				}
			}
		}
	}

	/**
	 * Collects the hour items of every scheduling rule that includes the given day into a new
	 * list, so callers may sort it freely; a disabled scheduling gives an empty list. The day must
	 * be between 0 and 6.
	 */
	public final List<SchedulingRuleEventItem> getEventItemsForDay(Scheduling scheduling, int day) {
		final ArrayList<SchedulingRuleEventItem> result = new ArrayList<>();
		if (scheduling.isEnabled()) {
			final List<SchedulingRule> rules = scheduling
					.getSchedulingRules();
			final SchedulingRuleDayEnum dayEnum = SchedulingRuleDayEnum.values()[day];
			for (final SchedulingRule rule : rules) {
				if (rule.getDays().contains(dayEnum)) {
					result.addAll(rule.getHours());
				}
			}
		}
		return result;
	}

	public Group findGroupByChannel(String channelId){
		// initialize() runs before every lookup, so when the base class's initialize succeeds,
		// demo test timestamps, the bundled schedule and rule states are set again.
		initialize();
		for (final Group group : objectCache.values()) {
			Channel channel = group.findChannel(channelId);
			// The first group containing the channel is returned; null when no group has it.
			if(channel != null) return group ;
		}
		return null;
	}

	/**
	 * Searches rules of all groups by id and returns the first match's enabled flag; an unknown id
	 * reads as disabled.
	 */
	public boolean isRuleEnabled(String ruleId){
		initialize();
		for (final Group group : objectCache.values()) {
			List<Rule> groups = group.getRules();
			for (int i=0; i < groups.size() ; i++) {
				Rule b = groups.get(i);
				if(b.getRuleId().equals(ruleId)){
					return b.isEnabled() ;
				}
			}
		}
		return false;
	}

	/**
	 * Recomputes every rule of every group from current channel state and passes each one to the
	 * events API. The active flags are set before the event call, so they are updated even if that
	 * call throws.
	 */
	public final void evaluateAllRules(){
		for (final Group group : objectCache.values()) {
			List<Rule> groups = group.getRules();
			for (int i=0; i < groups.size() ; i++) {
				Rule b = groups.get(i);
				// An exception from one rule, such as a missing channel or trigger, is caught so
				// the remaining rules are still evaluated; a rule that fails before its flags are
				// set keeps its previous active state.
				try {
					boolean active = isRuleSatisfied(b, group);
					Channel channel = group.findChannel(b.getTrigger().getChannelId());
					b.setActive(active);
					b.getTrigger().setActive(active);
					eventsApi.triggerRuleEvent(b,group,channel);
				}catch (Exception e){
					b.getRuleId() ;
				}
			}
		}
	}

	public void setEventsApi(EventsDemoApi eventsApi) {
		this.eventsApi = eventsApi;
	}
}

/*
 * Serves demo responses for the event endpoints from an in-memory list of events loaded from a raw
 * resource. initialize adds staged trigger and info events to that list and sorts it newest first.
 * serializeCache matches the URL path against the patterns, filters the list by query parameters
 * and serializes the result. decodeJson takes posted ids and marks those events read. Groups,
 * labels and enabled rules come from the GroupsDemoApi set through setGroupsApi, and
 * triggerRuleEvent and sendAlarmNotification add fresh events at the front of the list and
 * broadcast alarm notifications.
 */
package com.fenvozo.smartlink.network.demo.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.alarm.AlarmNotification;
import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.event.infoevent.InfoEvent;
import com.fenvozo.smartlink.model.event.infoevent.WelcomeEvent;
import com.fenvozo.smartlink.model.event.triggerevent.TriggerEvent;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.LampStatus;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleType;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Period;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import android.text.TextUtils;

public class EventsDemoApi extends DemoApi<EventsDemoApi.DemoEvents> {

  /**
   * Each path is a regular expression that String.matches compares with the whole URL path. The
   * first segment may be anything that contains no slash.
   */
  private static String PATH_ALL_EVENT = "/[^/]+/v1/rules/all/events";

  /**
   * The capture group in this pattern, and in the group-last-event pattern, yields the group id
   * from the path.
   */
  private static String PATH_GROUP_EVENTS = "/[^/]+/v1/smartlink/groups/([^/]+)/events";
  private static String PATH_LAST_EVENT = "/[^/]+/v1/smartlink/events/last";
  private static String PATH_GROUP_LAST_EVENT = "/[^/]+/v1/smartlink/groups/([^/]+)/lastevent";
  private static String PATH_GET_INFO_EVENTS = "/[^/]+/v1/events";

  /**
   * Larger timestamps sort first. signum keeps the result in -1..1 instead of casting the long
   * difference straight to int. Example: lhs 1000 and rhs 3000 give signum(2000) = 1, so lhs sorts
   * after rhs.
   */
  private static Comparator<Event> comparator = new Comparator<Event>() {
    @Override
    public int compare(Event lhs, Event rhs) {
      return (int) Math.signum(rhs.getTimestamp() - lhs.getTimestamp());
    }
  };

  /**
   * Supplies groups, group labels and rule-enabled state. initialize and serializeCache call into
   * it, so it has to be set before either runs.
   */
  private GroupsDemoApi groupsApi;

  @Override
  public GsonBuilder createConverter() {
    GsonBuilder jsonMapper = new GsonBuilder();
    jsonMapper.registerTypeAdapterFactory(Event.createTypeRegistry());
    jsonMapper.registerTypeAdapterFactory(Trigger.createTypeRegistry());
    return jsonMapper;
  }

  @Override
  public String serializeCache(String url) {
    // fix group name
    for (Event event : objectCache) {
      if (event.isPersistent()) {
        TriggerEvent triggerEvent = (TriggerEvent) event;
        String groupName = null;
        String groupId = triggerEvent.getGroupId();
        groupsApi.initialize();
        if (groupsApi.objectCache.containsKey(groupId)) {
          groupName = groupsApi.objectCache.get(groupId).getLabelText();
        }
        if (groupName != null) triggerEvent.setGroupLabel(groupName);
      }
    }

    List<Event> events = new ArrayList<>();
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    // Exactly one branch runs per whole-path match. A path that matches none yields an empty list,
    // which is still serialized.
    if (path.matches(PATH_ALL_EVENT)) {
      // in:   limit (int)
      //       insertBefore (long)
      //       insertAfter (long)
      // filter by size
      String limitStr = uri.getQueryParameter("limit");
      // An absent or empty limit means no cap, and 0 returns nothing. A non-numeric value makes
      // Integer.valueOf throw NumberFormatException.
      int maxSize = TextUtils.isEmpty(limitStr) ? Integer.MAX_VALUE : Integer.valueOf(limitStr);
      String insertBeforeStr = uri.getQueryParameter("insertBefore");
      // Both time bounds are inclusive. When absent they default to the full long range.
      long insertBefore =
          TextUtils.isEmpty(insertBeforeStr) ? Long.MAX_VALUE : Long.parseLong(insertBeforeStr);
      String insertAfterStr = uri.getQueryParameter("insertAfter");
      long insertAfter =
          TextUtils.isEmpty(insertAfterStr) ? Long.MIN_VALUE : Long.parseLong(insertAfterStr);
      // The cache is kept newest first, so the cap keeps the newest matching events. Example:
      // timestamps 6000, 4000, 3000 and 1000 with limit=2, insertBefore=5000 and insertAfter=1000
      // give 4000 and 3000.
      for (Event event : objectCache) {
        if (events.size() >= maxSize) break;
        long timestamp = event.getTimestamp();
        if (timestamp <= insertBefore && timestamp >= insertAfter) events.add(event);
      }
    }
    else if (path.matches(PATH_LAST_EVENT)) {
      // in:   ruleActive (Boolean, optional)

      String ruleActiveStr = uri.getQueryParameter("ruleActive");
      // With no ruleActive value, active and inactive events both qualify. true keeps only active
      // ones.
      boolean ruleActive = TextUtils.isEmpty(ruleActiveStr) ? false : Boolean.valueOf(ruleActiveStr);
      Set<String> overwriteRuleIds = new HashSet<>();

      // add trip/group events
      groupsApi.initialize();
      Collection<Group> groups = groupsApi.objectCache.values();
      Set<String> groupIds = new HashSet<>();
      // Only events of groups currently in the groups cache are returned.
      for (Group group : groups) groupIds.add(group.getGroupId());

      // Walking the newest-first cache, the first event seen for a rule is its latest one. The
      // rule id is recorded before the enabled and active checks. So if the latest event is
      // inactive and ruleActive is true, the rule yields nothing, even when an older event was
      // active.
      for (Event event : objectCache) {
        if (event.isPersistent()) {
          TriggerEvent triggerEvent = (TriggerEvent) event;
          String ruleId = triggerEvent.getRuleId();
          if (!groupIds.contains(triggerEvent.getGroupId())) continue;
          if (overwriteRuleIds.contains(ruleId)) continue;
          overwriteRuleIds.add(ruleId);
          // Events of disabled rules are dropped, but the rule still counts as seen.
          if (groupsApi.isRuleEnabled(ruleId)) {
            if (triggerEvent.isActive() || !ruleActive) events.add(event);
          }
        }
      }
    }
    else if (path.matches(PATH_GROUP_LAST_EVENT)) {
      // in:   ruleActive (Boolean, optional)

      String ruleActiveStr = uri.getQueryParameter("ruleActive");
      boolean ruleActive = TextUtils.isEmpty(ruleActiveStr) ? false : Boolean.valueOf(ruleActiveStr);
      Set<String> overwriteRuleIds = new HashSet<>();

      // add trip/group events
      Pattern pattern = Pattern.compile(PATH_GROUP_LAST_EVENT);
      Matcher matcher = pattern.matcher(path);
      // The pattern is matched again only to pull the group id out of its capture group.
      if (matcher.matches()) {
        // only filter events of 1 group
        String groupId = matcher.group(1);
        // Uses the same one-latest-event-per-rule selection as the last-event branch. It is
        // limited to the group named in the path and is not checked against the groups cache.
        for (Event event : objectCache) {
          if (event.isPersistent()) {
            TriggerEvent triggerEvent = (TriggerEvent) event;
            String ruleId = triggerEvent.getRuleId();
            if (!groupId.equals(triggerEvent.getGroupId())) continue; // filter for group events
            if (overwriteRuleIds.contains(ruleId)) continue;
            overwriteRuleIds.add(ruleId);
            if (groupsApi.isRuleEnabled(ruleId)) {
              if (triggerEvent.isActive() || !ruleActive) events.add(event);
            }
          }
        }
      }
    }
    else if (path.matches(PATH_GROUP_EVENTS)) {
      // the events of 1 group, newest first
      Matcher matcher = Pattern.compile(PATH_GROUP_EVENTS).matcher(path);
      if (matcher.matches()) {
        String groupId = matcher.group(1);
        // Returns every persistent event of the group in cache order, with no rule, enabled or
        // active filtering.
        for (Event event : objectCache) {
          if (event.isPersistent() && groupId.equals(((TriggerEvent) event).getGroupId())) events.add(event);
        }
      }
    }
    else if (path.matches(PATH_GET_INFO_EVENTS)) {
      // in:   limit (int): if sent, return only the newest info event
      // or    insertAfter (long): otherwise, return all info events newer than the specified date
      String limitStr = uri.getQueryParameter("limit");
      String insertAfterStr = uri.getQueryParameter("insertAfter");

      // Only the presence of limit matters; its value is never parsed. A request with neither
      // limit nor insertAfter returns no events.
      if (limitStr != null && !limitStr.isEmpty()) {
        // Only return the latest event
        Event latestEvent = null;
        long latestTimestamp = 0;

        // Scans from the end toward the front. The strict comparison keeps the first event met on
        // a tie, which is the later one in the cache.
        for (int i = objectCache.size() - 1; i >= 0; i--) {
          Event event = objectCache.get(i);

          if (!(event instanceof InfoEvent))
            continue;

          if (latestEvent == null || event.getTimestamp() > latestTimestamp) {
            latestEvent = event;
            latestTimestamp = event.getTimestamp();
          }
        }

        if (latestEvent != null)
          events.add(latestEvent);
      }
      else if (insertAfterStr != null && !insertAfterStr.isEmpty()) {
        // Get all events newer than a given date
        long insertAfter = Long.parseLong(insertAfterStr);

        // Timestamps equal to insertAfter are excluded. Scanning from the end of a newest-first
        // cache lists the matching events oldest first.
        for (int i = objectCache.size() - 1; i >= 0; i--) {
          Event event = objectCache.get(i);
          if (!(event instanceof InfoEvent))
            continue;

          if (event.getTimestamp() > insertAfter)
            events.add(event);
        }
      }
    }

    return serialize(events);
  }

  @Override
  public boolean initialize() {
    // The staging below runs only when the base initialize returns true. Otherwise the cache is
    // left untouched and false is returned.
    if (!super.initialize()) return false;

    // Add demo trigger events for some known channels, then info events for the emergency lights

    // Welcome Event
    // Move all welcome events to a fixed time two weeks ago
    DateTime welcomeTime = DateTime.now()
        .withPeriodAdded(Period.weeks(2), -1)
        .withDayOfWeek(DateTimeConstants.MONDAY)
        .withHourOfDay(9)
        .withMinuteOfHour(24)
        .withSecondOfMinute(0)
        .withMillisOfSecond(0);
    // Example: on a Thursday, stepping back two weeks lands on a Thursday, and
    // withDayOfWeek(MONDAY) moves to the Monday of that week, seventeen days ago, at 09:24:00.000.
    // Both timestamps are overwritten, so every welcome event from the resource shows that time.
    // The staged trigger events below follow this Monday and all fall before the current week.
    for (Event event : objectCache) {
      if (event instanceof WelcomeEvent) {
        long millis = welcomeTime.getMillis();
        event.initialTimestamp = millis;
        event.insertTimestamp = millis;
      }
    }

    // Status Changed Event
    DateTime lastTime = welcomeTime
        .withPeriodAdded(Period.days(1), 1)
        .withHourOfDay(11)
        .withMinuteOfHour(43);
    {
        // These events are staged on the Tuesday after the welcome time, at 11:43. Each
        // STATUS_CHANGED rule triggered by this channel gets an active event and, three minutes
        // later, an inactive one. A missing group adds nothing.
        Group group = groupsApi.findGroupByChannel("0_3_1");
        if (group != null) {
            Channel channel = group.findChannel("0_3_1");
            Event event;
            List<Rule> rules = group.getRules();
            for (Rule rule : rules) {
                if (rule.getType() == RuleType.STATUS_CHANGED &&
                        rule.getTrigger().getChannelId().equals("0_3_1")) {
                    // We wants to trigger this event then trigger it again to change its state to inactive
                    event = createTriggerEvent(rule, group, channel, lastTime.getMillis(), true);
                    // Inserting at index 0 is only provisional; the final sort reorders the whole
                    // cache by timestamp.
                    objectCache.add(0, event);
                    event = createTriggerEvent(rule, group, channel, lastTime.withPeriodAdded(Period.minutes(3), 1).getMillis(), false);
                    objectCache.add(0, event);
                }
            }
        }
    }

    // Trip Detection Event
    lastTime = lastTime
        .withPeriodAdded(Period.days(5), 1)
        .withHourOfDay(13)
        .withMinuteOfHour(06);
    {
        // lastTime moves five days on, to the Sunday of the same week at 13:06. The inactive event
        // comes 37 minutes after the active one.
        Group group = groupsApi.findGroupByChannel("0_2_1");
        if (group != null) {
            Channel ch = group.findChannel("0_2_1");
            Event event;
            List<Rule> rules = group.getRules();
            for (Rule rule : rules) {
                if (rule.getType() == RuleType.TRIP_DETECTION &&
                        rule.getTrigger().getChannelId().equals("0_2_1")) {
                    // We wants to trigger this event then trigger it again to change its state to inactive
                    event = createTriggerEvent(rule, group, ch, lastTime.getMillis(), true);
                    objectCache.add(0, event);
                    event = createTriggerEvent(rule, group, ch, lastTime.withPeriodAdded(Period.minutes(37), 1).getMillis(), false);
                    objectCache.add(0, event);
                }
            }
        }
    }

    // Load/demand Overload Event
      {
        // lastTime is not advanced here, so the overload events share the trip event times, 13:06
        // and 13:43.
        Group group = groupsApi.findGroupByChannel("meterFreezerD");
        if (group != null) {
            Channel ch = group.findChannel("meterFreezerD");
            Event event = null;
            List<Rule> rules = group.getRules();
            for (Rule rule : rules) {
                if ((rule.getType() == RuleType.LOAD_OVERLOAD) &&
                        rule.getTrigger().getChannelId().equals("meterFreezerD")) {
                    // We wants to trigger this event then trigger it again to change its state to inactive
                    event = createTriggerEvent(rule, group, ch, lastTime.getMillis(), true);
                    objectCache.add(0, event);
                    event = createTriggerEvent(rule, group, ch, lastTime.withPeriodAdded(Period.minutes(37), 1).getMillis(), false);
                    objectCache.add(0, event);
                }
            }
        }
      }

    objectCache.toString();
    // Sensor Threshold Event
    lastTime = lastTime
        .withPeriodAdded(Period.days(3), 1)
        .withHourOfDay(16)
        .withMinuteOfHour(29);
    {
        // lastTime moves three days on, to the following Wednesday at 16:29. The inactive event
        // follows one hour and 37 minutes later, at 18:06.
        Group group = groupsApi.findGroupByChannel("0_8_1");
        if (group != null) {
            Channel ch = group.findChannel("0_8_1");
            Event event;
            List<Rule> rules = group.getRules();
            for (Rule rule : rules) {
                if (rule.getType() == RuleType.SENSOR_THRESHOLD &&
                        rule.getTrigger().getChannelId().equals("0_8_1")) {
                    // We wants to trigger this event then trigger it again to change its state to inactive
                    event = createTriggerEvent(rule, group, ch, lastTime.getMillis(), true);
                    objectCache.add(0, event);
                    event = createTriggerEvent(rule, group, ch, lastTime
                            .withPeriodAdded(Period.hours(1).plusMinutes(37), 1)
                            .getMillis(), false);
                    objectCache.add(0, event);
                }
            }
        }
    }


    // Emergency lights Tests/infos
    for (Group group : groupsApi.objectCache.values()) {
        // Each channel whose isGarveRo() is true gets four info events from its LampStatus. A
        // functional test starts 20 s before the last functional test time and succeeds at that
        // time. A duration test starts 2 h before the last duration test time and succeeds at that
        // time. They are appended and placed by the sort.
        for (Channel channel : group.getChannels()) {
          if (channel.isGarveRo()) {
            LampStatus elLampStatus = channel.getElLampStatus();
            objectCache.add(createInfoEvent(EventType.EXIWAY_FUNCTIONAL_TEST_STARTED_EVENT, group, channel, elLampStatus.getLastFunctTestTimestamp() - 20 * 1000));
            objectCache.add(createInfoEvent(EventType.EXIWAY_FUNCTIONAL_TEST_SUCCESS_EVENT, group, channel, elLampStatus.getLastFunctTestTimestamp()));
            objectCache.add(createInfoEvent(EventType.EXIWAY_DURATION_TEST_STARTED_EVENT, group, channel, elLampStatus.getLastDurationTestTimestamp() - 2 * 60 * 60 * 1000));
            objectCache.add(createInfoEvent(EventType.EXIWAY_DURATION_TEST_SUCCESS_EVENT, group, channel, elLampStatus.getLastDurationTestTimestamp()));
           }
          }
    }

    // newest events first
    Collections.sort(objectCache, comparator);

    // Collections.sort is stable, so events with equal timestamps keep their insertion order. The
    // selection in serializeCache and triggerRuleEvent relies on this newest-first order.
    return true;
  }

  @Override
  public String decodeJson(String url, String body) {
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    // For these paths the body is a JSON array of event ids. Each id clears unread on the first
    // event with that id, unknown ids are ignored, and the response body is empty. Other paths
    // fall through to the base decoding.
    if (path.matches(PATH_ALL_EVENT) || path.matches(PATH_GROUP_EVENTS)) {
      // {"id1", "id2", ...}
      // mark the events as read
      for (String eventId : parseObject(body, DemoEventIds.class)) {
        for (Event event : objectCache) {
          if (event.eventId.equals(eventId)) {
            event.unread = false;
            break;
          }
        }
      }
      return "";
    }
    return super.decodeJson(url, body);
  }

  public final void sendAlarmNotification(Rule rule, Group group, Channel channel) {
    // The event carries the current time and the rule's own active state. It goes to the front so
    // the cache stays newest first, and triggerRuleEvent will later find it as the rule's latest
    // event.
    Event event = createTriggerEvent(rule, group, channel, System.currentTimeMillis(), rule.isActive());
    objectCache.add(0, event);

    AlarmNotification notification = new AlarmNotification(event.getLabel(context), event.getTimestamp());

    // Hand the notification over to the alarm notification service
    Intent intent = new Intent("com.fenvozo.smartlink.service.alarm.ACTION_ADD_ALARM_NOTIFICATION", null, context, AlarmNotificationService.class);
    // The explicit Intent names AlarmNotificationService as its component. The notification
    // travels in the EXTRA_ALARM extra.
    intent.putExtra("EXTRA_ALARM", notification);
    context.sendBroadcast(intent);
  }

  // A missing node is stored as JSON null
  private static JsonElement orJsonNull(JsonElement node) {
    return node == null ? JsonNull.INSTANCE : node;
  }

  /**
   * Builds the event as a JSON object and then turns it into an Event through the converter that
   * carries the Event and Trigger registries.
   */
  public final Event createTriggerEvent(Rule rule, Group group, Channel channel, long timestamp, boolean isActive) {
    Gson converter = createConverter().create();
    JsonObject builder = new JsonObject();
    // The id is a random long written in base 36, so it may begin with a minus sign. It is not
    // checked against ids already in the cache.
    builder.addProperty("id", Long.toString(new Random().nextLong(), 36));
    builder.addProperty("timestamp", timestamp);
    builder.addProperty("initialTimestamp", timestamp);
    builder.addProperty("unread", true);
    builder.addProperty("category", "trigger");
    builder.addProperty("ruleId", rule.getRuleId());
    // serialize the trigger with the requested state, then reset it to the rule's state
    rule.getTrigger().setActive(isActive);
    builder.add("trigger", orJsonNull(converter.toJsonTree(rule.getTrigger())));
    rule.getTrigger().setActive(rule.isActive());
    builder.addProperty("groupId", group.getGroupId());
    builder.addProperty("meterId", channel.getChannelId());
    builder.addProperty("groupLabel", group.getLabelText());

    builder.addProperty("meterLabel", channel.getLabel());
    builder.addProperty("productType", channel.getProductType());
    // Each rule type maps to its event type plus the fields that event shows. Status and trip
    // events get state and capabilities, and threshold events get sensor value and unit. A rule
    // type not listed adds no type key at all.
    switch (rule.getType()) {
      case STATUS_CHANGED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.STATUS_CHANGED_EVENT)));
        builder.add("capabilities", orJsonNull(converter.toJsonTree(channel.getCapabilities())));
        builder.add("stateValue", orJsonNull(converter.toJsonTree(channel.getEffectiveState())));
        break;
      case SENSOR_THRESHOLD:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.SENSOR_THRESHOLD_EVENT)));
        builder.addProperty("sensorValue", channel.getSensorValue());
        builder.add("sensorUnit", orJsonNull(converter.toJsonTree(channel.getSensorUnit())));
        break;
      case TRIP_DETECTION:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.TRIP_DETECTION_EVENT)));
        builder.add("capabilities", orJsonNull(converter.toJsonTree(channel.getCapabilities())));
        builder.add("stateValue", orJsonNull(converter.toJsonTree(channel.getEffectiveState())));
        break;
      case SLIP_COMMUNICATION_LOST:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.SLIP_COMMUNICATION_LOST_EVENT)));
        builder.add("capabilities", orJsonNull(converter.toJsonTree(channel.getCapabilities())));
        break;
      case LOAD_OVERLOAD:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.LOAD_OVERLOAD_EVENT)));
        break;
      case LOAD_VOLTAGE_LOST:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.LOAD_VOLTAGE_LOST_EVENT)));
        break;
      case WIRELESS_SENSOR_ON_THRESHOLD_EVENT:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.WIRELESS_SENSOR_THRESHOLD_EVENT)));
        builder.addProperty("sensorValue", channel.getSensorValue());
        builder.add("sensorUnit", orJsonNull(converter.toJsonTree(channel.getSensorUnit())));
        break;
      case AUXILIARY_COMMUNICATION_LOST: {
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.AUXIALIARY_COMMUNICATION_LOST_EVENT)));
        builder.add("capabilities", orJsonNull(converter.toJsonTree(channel.getCapabilities())));
        break;
      }
      case ZERO_CONSUMPTION: {
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.ZERO_CONSUMPTION_EVENT)));
        break;
      }
      case LOAD_STATUS: {
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.LOAD_STATUS_EVENT)));
        // Unlike the other state fields, LOAD_STATUS takes its state from the rule rather than
        // from the channel.
        builder.add("stateValue", orJsonNull(converter.toJsonTree(rule.getStatus())));
        break;
      }
      case POWER_TAG_AMBIANT_BATTERY_LOW: {
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.PTA_BATTERY_LOW_EVENT)));
        // The channel's battery level is written under the reminderCount key.
        builder.add("reminderCount", orJsonNull(converter.toJsonTree(channel.getBatteryLevel())));
        break;
      }
      case EXIWAY_EMERGENCY_MODE:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_EMERGENCY_MODE_EVENT)));
        break;
      case EXIWAY_BATTERY_DISCONNECTED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_BATTERY_DISCONNECTED_EVENT)));
        break;
      case EXIWAY_FUNCTIONAL_TEST_FAILED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_FUNCTIONAL_TEST_FAILED_EVENT)));
        break;
      case EXIWAY_DURATION_TEST_FAILED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_DURATION_TEST_FAILED_EVENT)));
        break;
      case EXIWAY_INSTALLATION_ERROR:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_INSTALLATION_ERROR_EVENT)));
        break;
      case EXIWAY_INHIBIT_TEST:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_INHIBIT_TEST_EVENT)));
        break;
      case EXIWAY_FUNCTIONAL_TEST_POSTPONED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_FUNCTIONAL_TEST_POSPONED_EVENT)));
        break;
      case EXIWAY_DURATION_TEST_POSTPONED:
        builder.add("type", orJsonNull(converter.toJsonTree(EventType.EXIWAY_DURATION_TEST_POSPONED_EVENT)));
        break;
      default:
    }
    return converter.fromJson(builder, Event.class);
  }

  /**
   * Writes the same base fields as createTriggerEvent, with category info. It has no rule,
   * trigger, meter label or product type.
   */
  public final Event createInfoEvent(EventType eventType, Group group, Channel channel, long timestamp) {
    Gson converter = createConverter().create();
    JsonObject builder = new JsonObject();
    builder.addProperty("id", Long.toString(new Random().nextLong(), 36));
    builder.addProperty("timestamp", timestamp);
    builder.addProperty("initialTimestamp", timestamp);
    builder.addProperty("unread", true);
    builder.addProperty("category", "info");
    builder.addProperty("groupId", group.getGroupId());
    builder.addProperty("meterId", channel.getChannelId());
    builder.addProperty("groupLabel", group.getLabelText());
    builder.add("type", orJsonNull(converter.toJsonTree(eventType)));
    return converter.fromJson(builder, Event.class);
  }

  public EventsDemoApi(Context context) {
    // Events come from the raw events resource as a DemoEvents list, and this instance answers the
    // five path patterns listed.
    super(R.raw.events, context, DemoEvents.class,  // cache class
        PATH_ALL_EVENT, PATH_LAST_EVENT, PATH_GROUP_EVENTS, PATH_GROUP_LAST_EVENT, PATH_GET_INFO_EVENTS);
  }

    /**
     * initialize and serializeCache call into this object, so it has to be set before either of
     * them runs.
     */
    public void setGroupsApi(GroupsDemoApi groupsApi) {
    this.groupsApi = groupsApi;
  }

  /**
   * Compares the rule with its latest persistent event, the first one found in the newest-first
   * cache. A state change, or an active rule with no event yet, adds an event and sends a
   * notification; in every other case nothing happens. Example: if the latest event is active and
   * the rule is now inactive, an inactive event is added. If the rule is inactive and has no
   * event, nothing is added.
   */
  public void triggerRuleEvent(Rule rule, Group group, Channel channel) {
    initialize();
    String ruleId = rule.getRuleId();
    for (Event event : objectCache) {
      if (event.isPersistent()) {
        TriggerEvent triggerEvent = (TriggerEvent) event;
        if (ruleId.equals(triggerEvent.getRuleId())) {
          if (triggerEvent.isActive() != rule.isActive()) {
            sendAlarmNotification(rule, group, channel);
          }
          return;
        }
      }
    }
    if (rule.isActive()) {
      sendAlarmNotification(rule, group, channel);
    }
  }

  // Cached demo events
  public static class DemoEvents extends ArrayList<Event> {
  }

  // Event ids posted to mark events as read
  public static class DemoEventIds extends ArrayList<String> {
  }
}

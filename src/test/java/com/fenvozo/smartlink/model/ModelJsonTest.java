/*
 * Builds the Gson shared with GroupRulesTest, with the Event and Trigger type registries on one
 * builder. That lets an abstract Event, and the Trigger nested in it, be read as the subtype named
 * by its "type" property. The tests check that known types map to their classes and that unknown
 * types become UnknownEvent or UnknownTrigger. They also check the labels, content values and
 * trigger descriptions the parsed objects give.
 */
package com.fenvozo.smartlink.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fenvozo.smartlink.model.event.Event;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.event.UnknownEvent;
import com.fenvozo.smartlink.model.event.triggerevent.LoadStatusEvent;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.trigger.LoadStatusTrigger;
import com.fenvozo.smartlink.model.rule.trigger.Trigger;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.model.rule.trigger.UnknownTrigger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Events and triggers read from the server's JSON through the type registries, and their texts. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {

    /**
     * Package-private and static so GroupRulesTest can import it. Both factories sit on one
     * builder, so an event's nested trigger is read through the trigger registry.
     */
    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(Event.createTypeRegistry())
            .registerTypeAdapterFactory(Trigger.createTypeRegistry())
            .create();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsParseToTheirSubtypeAndKeepTheirType() {
        // The first element is a load-status event with its trigger. The second has a type that is
        // read as UnknownEvent, as checked below.
        List<Event> events = GSON.fromJson("[{\"id\":\"e1\",\"type\":\"LoadStatusEvent\",\"timestamp\":1000,"
                + "\"groupId\":\"g1\",\"groupLabel\":\"Kitchen\",\"meterLabel\":\"Oven\","
                + "\"trigger\":{\"type\":\"LoadStatusTrigger\",\"loadStatus\":\"off\",\"active\":true}},"
                + "{\"id\":\"e2\",\"type\":\"NewServerEvent\",\"timestamp\":2000}]",
                new TypeToken<List<Event>>() {}.getType());

        LoadStatusEvent loadEvent = (LoadStatusEvent) events.get(0);
        assertEquals(EventType.LOAD_STATUS_EVENT, loadEvent.type);
        // The trigger class and its loadStatus "off" together give the LOAD_STATUS_TRIGGER_OFF
        // type.
        assertEquals(TriggerType.LOAD_STATUS_TRIGGER_OFF, loadEvent.trigger.getType());
        assertEquals("Kitchen: Oven is off", loadEvent.getLabel(context));
        // The content values store the enum name, not the JSON type string.
        assertEquals("LOAD_STATUS_EVENT", loadEvent.toContentValues(context).getAsString("type"));
        assertTrue(events.get(1) instanceof UnknownEvent);

        // Serialising through Event.class makes the registry write the type. A split with limit -1
        // returns one piece more than the number of matches, so 2 pieces means "type" appears
        // exactly once.
        String json = GSON.toJson(loadEvent, Event.class);
        assertEquals(json, 2, json.split("\"type\":\"LoadStatusEvent\"", -1).length);
        // Reading that JSON back gives the same subtype again.
        assertTrue(GSON.fromJson(json, Event.class) instanceof LoadStatusEvent);
    }

    @Test
    public void ruleTriggersParseAndDescribeThemselves() {
        // c1 has an on rule and a standby rule with 600000 ms, which reads as 10 min, plus a rule
        // with an unknown trigger type. c2 has a threshold rule whose duration of 5 reads as 5
        // min, and its Celsius unit gives the °C in the text.
        Group group = GSON.fromJson("{\"groupId\":\"g1\",\"label\":\"Kitchen\",\"channels\":[{\"meterId\":\"c1\",\"label\":\"Oven\"},"
                + "{\"meterId\":\"c2\",\"label\":\"Probe\",\"analogUnit\":\"Celsius-degree\"}],"
                + "\"rules\":[{\"id\":\"r1\",\"trigger\":{\"type\":\"LoadStatusTrigger\",\"loadStatus\":\"on\",\"meterId\":\"c1\"}},"
                + "{\"id\":\"r2\",\"trigger\":{\"type\":\"LoadStatusTrigger\",\"loadStatus\":\"standby\",\"duration\":600000,\"meterId\":\"c1\"}},"
                + "{\"id\":\"r3\",\"trigger\":{\"type\":\"FutureTrigger\",\"meterId\":\"c1\"}},"
                + "{\"id\":\"r4\",\"trigger\":{\"type\":\"SensorThresholdTrigger\",\"operator\":\"gte\",\"threshold\":30,\"duration\":5,\"meterId\":\"c2\"}}]}", Group.class);
        List<Rule> rules = group.getRules();

        assertTrue(rules.get(0).getTrigger() instanceof LoadStatusTrigger);
        assertEquals("c1", rules.get(0).getTrigger().getChannelId());
        // describeTrigger takes the group to turn the trigger's meterId into the channel label
        // "Oven" and to add the "Kitchen:" prefix.
        assertEquals("Kitchen: alarm when Oven is on", rules.get(0).describeTrigger(context, group));
        assertEquals("Kitchen: alarm when Oven is on standby for 10 min", rules.get(1).describeTrigger(context, group));
        assertTrue(rules.get(2).getTrigger() instanceof UnknownTrigger);
        assertEquals("Kitchen: alarm when the temperature on Probe is at or above 30°C for 5 min", rules.get(3).describeTrigger(context, group));
    }
}

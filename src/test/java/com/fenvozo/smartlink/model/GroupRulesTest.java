/*
 * Parses groups from JSON with the Gson shared with ModelJsonTest, then checks how their channels
 * are classified, which state and status texts they give, and which emergency-light commands they
 * allow. The group helper calls linkRulesToChannels right after parsing and before any query. The
 * last test skips that helper. It parses the groups directly and hands them to the Groups
 * constructor, which builds the overview list with a merged emergency-light group.
 */
package com.fenvozo.smartlink.model;

import static com.fenvozo.smartlink.model.ModelJsonTest.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvozo.smartlink.model.group.ElCommand;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Channel classification, state texts, the next scheduled action and the emergency-light rules of groups. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns a parsed group whose rules are already linked, so every query in these tests runs
     * after linking.
     */
    private static Group group(String json) {
        Group group = GSON.fromJson(json, Group.class);
        group.linkRulesToChannels();
        return group;
    }

    @Test
    public void breakerAndLoadFormOneStateWithTheNextScheduledAction() {
        // Now plus 86,400,000 ms puts the first scheduled action on the next day, so its label
        // starts with "tomorrow".
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        // "b" has the SD capability and is watched by a trip-detection rule, "l" is a plain load,
        // and "m" has the meter category. The two actions are an open tomorrow and a close one
        // hour later.
        Group group = group("{\"groupId\":\"g1\",\"label\":\"Kitchen\",\"hasScheduling\":true,\"channels\":["
                + "{\"meterId\":\"b\",\"label\":\"Breaker\",\"capabilities\":[\"SD\",\"OF\",\"remotable\"],\"stateValue\":\"close\",\"isConnected\":true},"
                + "{\"meterId\":\"l\",\"label\":\"Oven\",\"capabilities\":[\"OF\",\"remotable\"],\"stateValue\":\"close\",\"isConnected\":true},"
                + "{\"meterId\":\"m\",\"label\":\"Meter\",\"category\":\"meter\",\"isConnected\":true}],"
                + "\"nextScheduledActions\":[{\"timestamp\":" + tomorrow + ",\"expectedState\":\"open\"},"
                + "{\"timestamp\":" + (tomorrow + 3600000) + ",\"expectedState\":\"close\"}],"
                + "\"rules\":[{\"id\":\"r1\",\"enabled\":true,\"trigger\":{\"type\":\"TripDetectionTrigger\",\"meterId\":\"b\"}}]}");

        // Only the meter channel is left outside the group's state channels.
        assertEquals(Arrays.asList("m"), Arrays.asList(group.getUngroupedChannels().get(0).getChannelId()));
        // The load channel, not the breaker, carries the group state, and that state counts as
        // secondary.
        assertEquals("l", group.getStateChannel().getChannelId());
        assertTrue(group.isSecondaryState());
        assertNotNull(group.findRule("r1"));
        // The first state label comes from the earlier of the two actions, the open.
        assertTrue(group.getStateLabels(context, true).get(0).startsWith("Open tomorrow at "));
        assertEquals("Kitchen: the energy metering is working.", group.getStatusText(context));
    }

    @Test
    public void aSingleScheduledActionIsShownAndALoadWithoutStateHasNoLabel() {
        long tomorrow = System.currentTimeMillis() + 24 * 3600 * 1000L;
        Group scheduled = group("{\"groupId\":\"g1\",\"label\":\"Kitchen\",\"hasScheduling\":true,\"channels\":["
                + "{\"meterId\":\"l\",\"label\":\"Oven\",\"capabilities\":[\"OF\",\"remotable\"],\"stateValue\":\"close\",\"isConnected\":true}],"
                + "\"nextScheduledActions\":[{\"timestamp\":" + tomorrow + ",\"expectedState\":\"open\"}]}");
        // A single scheduled action is enough to get a label.
        assertTrue(scheduled.getStateLabels(context, true).get(0).startsWith("Open tomorrow at "));

        // A load with no stateValue and no scheduling gives an empty list of labels.
        Group unknownState = group("{\"groupId\":\"g3\",\"label\":\"Hall\",\"channels\":["
                + "{\"meterId\":\"l\",\"capabilities\":[\"OF\",\"remotable\"],\"isConnected\":true}]}");
        assertEquals(Collections.emptyList(), unknownState.getStateLabels(context, true));
    }

    @Test
    public void emergencyLightCommandsFollowLampStatusAndActiveRules() {
        // The prefix stops inside the rules array, so each group below adds its own rules and
        // closing brackets.
        String light = "{\"groupId\":\"g2\",\"channels\":[{\"meterId\":\"el\",\"category\":\"emergency-light\",\"isConnected\":true,"
                + "\"elLampStatus\":{\"lampStatus\":\"ON\"}}],\"rules\":[";
        // With no rules and the lamp ON, locating and switching off are allowed, but switching on
        // is not.
        Group calm = group(light + "]}");
        assertTrue(calm.isCommandAllowed(ElCommand.LOCATE));
        assertTrue(calm.isCommandAllowed(ElCommand.SWITCH_OFF));
        assertFalse(calm.isCommandAllowed(ElCommand.SWITCH_ON));

        // An active, enabled emergency-mode rule on the light blocks locating, while clock
        // synchronisation stays allowed.
        Group emergency = group(light + "{\"id\":\"r\",\"type\":\"ExiwayEmergencyModeAlarm\",\"active\":true,\"enabled\":true,"
                + "\"trigger\":{\"type\":\"ExiwayEmergencyModeTrigger\",\"meterId\":\"el\",\"active\":true}}]}");
        assertFalse(emergency.isCommandAllowed(ElCommand.LOCATE));
        assertTrue(emergency.isCommandAllowed(ElCommand.SYNCHRONIZE_CLOCKS));
    }

    @Test
    public void groupsSplitEmergencyLightsIntoOneOverviewGroup() {
        // Parsed without the helper, so linkRulesToChannels is never called on these two groups.
        Group kitchen = GSON.fromJson("{\"groupId\":\"g1\",\"label\":\"Kitchen\",\"channels\":["
                + "{\"meterId\":\"l\",\"capabilities\":[\"OF\"],\"stateValue\":\"open\",\"isConnected\":true}]}", Group.class);
        Group lights = GSON.fromJson("{\"groupId\":\"g2\",\"label\":\"Hall\",\"channels\":["
                + "{\"meterId\":\"el\",\"category\":\"emergency-light\",\"isConnected\":true}],"
                + "\"rules\":[{\"id\":\"r\",\"active\":true,\"enabled\":true,"
                + "\"trigger\":{\"type\":\"ExiwayEmergencyModeTrigger\",\"meterId\":\"el\",\"active\":true}}]}", Group.class);

        Groups groups = new Groups(Arrays.asList(kitchen, lights));

        // Only the group holding an emergency-light channel is listed as a GarveRo group.
        assertEquals(Arrays.asList(lights), groups.getGarveRoGroups());
        // There are two overview groups, and the first is the merged one.
        assertEquals(2, groups.getOverviewGroups().size());
        Group overview = groups.getOverviewGroups().get(0);
        // The merged group carries this fixed id, compared as it stands.
        assertEquals("DVBHzejbrghizerokafERGZEJ", overview.getGroupId());
        assertEquals("el", overview.getMergedGarveRoChannels().get(0).getChannelId());
        // The one active rule on the light gives a single alert label.
        assertEquals(Arrays.asList("1 alert in progress"), overview.getStateLabels(context, true));
    }
}

package ruleform;

import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;

import java.util.List;

/**
 * The rule form behind a load status trigger view: opens the standby settings of the channel and
 * the schedule editor of the trigger.
 */
public interface RuleFormController {

    void openStandbySettings(Channel channel, String groupId);

    /**
     * rules may be null; TriggerCardHolder then sends the editor an empty list.
     */
    void openSchedulingRules(List<SchedulingRule> rules);
}

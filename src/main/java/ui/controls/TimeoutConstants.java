package ui.controls;

import com.fenvozo.smartlink.model.group.GroupIcon;

/**
 * Shared delay constants and the emergency light picto id.
 */
public class TimeoutConstants {
	/**
	 * Resolved once at class load from the group icon enum.
	 */
	public final static String garveRoName = GroupIcon.EMERGENCY_LIGHT.getPictoId();
	public final static Long tenSecondDelay = 10000L;
	public final static Long fiveSecondDelay = 5000L;
	/**
	 * Aliases share the same Long instances, so changing a base delay changes every alias that
	 * points to it.
	 */
	public final static Long shortDelay = fiveSecondDelay;
	public final static Long mediumDelay = tenSecondDelay;
	public final static Long retryDelay = shortDelay;
	public final static Long pollDelay = retryDelay;
	public final static Long thirtySecondDelay = 30000L;
	/** Refresh of the emergency-light commands screen. */
	public final static long EL_COMMANDS_POLLING_DELAY = 5000L;
	/** Poll for the emergency lights' clock-sync result. */
	public final static long EL_SYNC_POLLING_DELAY = 2000L;
	/** Poll of a command page while its command runs or is not available. */
	public final static long EL_TRANSIT_STATE_POLLING_DELAY = 2000L;
}

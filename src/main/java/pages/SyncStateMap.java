package pages;

/**
 * Case numbers of the clock-sync screen for each sync state, indexed by the state's ordinal:
 * 3 instructions, 1 sending, 2 waiting for the lights, 5 success, 4 and 6 failures.
 */
public final class SyncStateMap {
    /**
     * Indexed by ordinal, so the states must keep this order; a seventh state would be out of
     * range.
     */
    public static final int[] mapping = {3, 1, 2, 5, 4, 6};

    private SyncStateMap() {
    }
}

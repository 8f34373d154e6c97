package loader.request;

/**
 * The state of a request that may be executed.
 *
 */
public enum LoadState {
    /**
     * Listed in the order a request normally passes through, from PENDING to COMPLETE.
     */
    PENDING,
    READING_FROM_CACHE,
    LOADING_FROM_NETWORK,
    WRITING_TO_CACHE,
    COMPLETE
}

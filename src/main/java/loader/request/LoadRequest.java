package loader.request;

/**
 * A request together with its current load state.
 *
 */
public class LoadRequest {
    /**
     * The current state of a data request
     */
    public LoadState state;

    /**
     * The state can be changed later through the public field.
     */
    public LoadRequest(LoadState state) {
        this.state = state;
    }
}

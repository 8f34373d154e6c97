package network.errors;

import api.ApiError;

/**
 * Is thrown when the network is not available
 */
public class NetworkUnavailableException extends ApiError
{

    public NetworkUnavailableException()
    {
        // The message is fixed and no cause is attached.
        super("Network is not available");
    }

}

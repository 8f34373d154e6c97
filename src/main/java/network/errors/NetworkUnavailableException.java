package network.errors;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Is thrown when the network is not available
 */
public class NetworkUnavailableException extends SpiceException
{

    public NetworkUnavailableException()
    {
        // The message is fixed and no cause is attached.
        super("Network is not available");
    }

}

/*
 * SpiceException carrying only a message, with no underlying cause.
 */
package network.errors;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * A general network error.
 */
public class NetworkException extends SpiceException
{

    public NetworkException(String detailMessage)
    {
        super(detailMessage);
    }

}

/*
 * SpiceException carrying a message and the underlying cause, both handed to the superclass.
 */
package network.errors;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * A network error with its cause.
 */
public class NetworkCauseException extends SpiceException
{

    public NetworkCauseException(String detailMessage, Throwable throwable)
    {
        super(detailMessage, throwable);
    }

}

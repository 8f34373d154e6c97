package network.errors;

import api.ApiError;

/**
 * A network error with its cause.
 */
public class NetworkCauseException extends ApiError
{

    public NetworkCauseException(String detailMessage, Throwable throwable)
    {
        // Keeps the underlying throwable as cause, so its stack trace survives.
        super(detailMessage, throwable);
    }

}

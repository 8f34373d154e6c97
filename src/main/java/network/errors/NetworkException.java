package network.errors;

import api.ApiError;

/**
 * A general network error.
 */
public class NetworkException extends ApiError
{

    public NetworkException(String detailMessage)
    {
        // Message only; no cause is attached, unlike NetworkCauseException.
        super(detailMessage);
    }

}

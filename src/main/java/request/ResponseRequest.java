/*
 * A RoboSpice request that also records the class of its response and holds the response in
 * result.
 */
package request;

import com.octo.android.robospice.request.SpiceRequest;

public abstract class ResponseRequest<T, R> extends SpiceRequest<T> {
    public R result;
    public Class<R> responseClass;

    public ResponseRequest(Class<T> requestClass, Class<R> responseClass) {
        super(requestClass);
        this.responseClass = responseClass;
    }
}

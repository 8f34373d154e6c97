package app.api;

import android.content.Context;
import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * The app's request listener: a success goes to onSuccess (then onResult), a failure to onFailure (then onError,
 * which logs). Callers override the step they need; the context may be null.
 */
public abstract class ApiCallback<T> implements RequestListener<T> {

    /**
     * The context is not kept, which is why it may be null.
     */
    public ApiCallback(Context context) {
    }

    @Override
    public void onRequestSuccess(T result) {
        // An override of onSuccess that doesn't call super skips onResult. The same holds for
        // onFailure and onError.
        onSuccess(result);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        onFailure(spiceException);
    }

    public void onSuccess(T result) {
        onResult(result);
    }

    public void onResult(T result) {
    }

    public void onFailure(SpiceException spiceException) {
        onError(spiceException);
    }

    public void onError(SpiceException spiceException) {
        // The default only logs. Nothing is shown to the user.
        Log.w("ApiCallback", "Request failed", spiceException);
    }
}

/*
 * Runs a RoboSpice request and blocks the calling thread until it answers or 60 seconds pass. It
 * starts a SpiceManager for the given service and forwards each outcome to the caller's listener.
 * It then hands back the success value, or null on failure or timeout. The latch and the
 * one-element array are the only state the callback thread shares with the caller.
 */
package requests;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs a request synchronously, for callers already off the main thread (push and registration
 * services): the result, or null when it failed.
 */
public final class ClassCasts {

    private ClassCasts() {
    }

    public static <T> T execute(Context context, Class<? extends SpiceService> serviceClass,
                                SpiceRequest<T> request, final RequestListener<T> listener) {
        final CountDownLatch done = new CountDownLatch(1);
        // The array holds the result from the callback. It stays null unless onRequestSuccess ran.
        final Object[] result = new Object[1];
        SpiceManager manager = new SpiceManager(serviceClass);
        manager.start(context);
        manager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                listener.onRequestFailure(spiceException);
                // Counting down in both callbacks releases await on either outcome.
                done.countDown();
            }

            @Override
            public void onRequestSuccess(T t) {
                result[0] = t;
                listener.onRequestSuccess(t);
                done.countDown();
            }
        });
        try {
            // The timeout's return value is ignored. A request that has not answered in time reads
            // as null.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        // The manager is stopped in every case.
        manager.shouldStop();
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }
}

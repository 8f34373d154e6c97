/*
 * Callback interface for request lifecycle events. Each of the eight methods receives the
 * CachedSpiceRequest concerned and a ProducerContext. Implementers must supply all of them, or
 * extend NoOpRequestListener and override only some.
 */
package loader.request;

import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * Listener for request status updates.
 *
 */
public interface RequestListener {
    /**
     * Producer context passed to the listener with callbacks.
     */
    class ProducerContext {
    }

    /**
     * Like every callback here, it receives a ProducerContext, which declares no members and so
     * carries no data.
     */
    void onUpstreamStart(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onRequestStart(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onRequestSuccess(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onRequestFailure(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onIntermediateResult(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onRequestCancellation(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onProducerFinish(CachedSpiceRequest<?> request, ProducerContext producerContext);

    void onProducerEvent(CachedSpiceRequest<?> request, ProducerContext producerContext);
}

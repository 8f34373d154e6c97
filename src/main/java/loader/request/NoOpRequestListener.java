/*
 * Implements every RequestListener callback with an empty body. An instance can be passed where a
 * listener is required but no reaction is wanted, or the class can be subclassed to override only
 * the callbacks of interest.
 */
package loader.request;

import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * No-op implementation of {@link RequestListener}.
 *
 */
public class NoOpRequestListener implements RequestListener{
    @Override
    public void onUpstreamStart(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestStart(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestSuccess(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    /**
     * Failures are ignored too: nothing is logged or rethrown here.
     */
    @Override
    public void onRequestFailure(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onIntermediateResult(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestCancellation(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onProducerFinish(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onProducerEvent(CachedSpiceRequest<?> request, ProducerContext producerContext) {

    }
}

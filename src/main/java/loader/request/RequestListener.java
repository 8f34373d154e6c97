package loader.request;

import requests.ApiRequest;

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
     * All callbacks receive the request and its producer context. A producer context holds no
     * state of its own.
     */
    void onUpstreamStart(ApiRequest<?> request, ProducerContext producerContext);

    void onRequestStart(ApiRequest<?> request, ProducerContext producerContext);

    void onRequestSuccess(ApiRequest<?> request, ProducerContext producerContext);

    void onRequestFailure(ApiRequest<?> request, ProducerContext producerContext);

    void onIntermediateResult(ApiRequest<?> request, ProducerContext producerContext);

    void onRequestCancellation(ApiRequest<?> request, ProducerContext producerContext);

    void onProducerFinish(ApiRequest<?> request, ProducerContext producerContext);

    void onProducerEvent(ApiRequest<?> request, ProducerContext producerContext);
}

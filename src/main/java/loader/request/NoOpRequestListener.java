package loader.request;

import requests.ApiRequest;

/**
 * No-op implementation of {@link RequestListener}.
 *
 */
public class NoOpRequestListener implements RequestListener{
    /**
     * Every callback is empty, so an instance can stand in wherever a listener is required but no
     * events are wanted.
     */
    @Override
    public void onUpstreamStart(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestStart(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestSuccess(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestFailure(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onIntermediateResult(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onRequestCancellation(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onProducerFinish(ApiRequest<?> request, ProducerContext producerContext) {

    }

    @Override
    public void onProducerEvent(ApiRequest<?> request, ProducerContext producerContext) {

    }
}

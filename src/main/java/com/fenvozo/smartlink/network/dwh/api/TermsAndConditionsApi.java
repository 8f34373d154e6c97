/*
 * Fetches the latest terms as a TermsAndConditionsList and posts the user's acceptance as a
 * TermsAndConditions body, each through a RoboSpice request that calls the proxy from
 * getService().
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditions;
import com.fenvozo.smartlink.model.termsAndConditions.TermsAndConditionsList;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Terms and conditions: the last ones, and the user's acceptance.
 */
public interface TermsAndConditionsApi {

    /**
     * The GET returns a list type, not a single TermsAndConditions.
     */
    @GET("/v1/termsandconditions/last")
    TermsAndConditionsList getLastTermsAndConditions();

    /**
     * Gson serializes the posted object as the body, and the server's answer is deserialized into
     * a new TermsAndConditions for the listener.
     */
    @POST("/v1/termsandconditions")
    TermsAndConditions postTermsAndConditions(@Body TermsAndConditions terms);

    class GetLastTermsAndConditionsRequest extends RetrofitSpiceRequest<TermsAndConditionsList, TermsAndConditionsApi> {
        public GetLastTermsAndConditionsRequest() {
            super(TermsAndConditionsList.class, TermsAndConditionsApi.class);
        }

        @Override
        public TermsAndConditionsList loadDataFromNetwork() {
            return getService().getLastTermsAndConditions();
        }
    }

    class PostTermsAndConditionsRequest extends RetrofitSpiceRequest<TermsAndConditions, TermsAndConditionsApi> {
        /**
         * The object is kept as passed; nothing here checks it before it is sent.
         */
        private final TermsAndConditions terms;

        public PostTermsAndConditionsRequest(TermsAndConditions terms) {
            super(TermsAndConditions.class, TermsAndConditionsApi.class);
            this.terms = terms;
        }

        @Override
        public TermsAndConditions loadDataFromNetwork() {
            return getService().postTermsAndConditions(terms);
        }
    }
}

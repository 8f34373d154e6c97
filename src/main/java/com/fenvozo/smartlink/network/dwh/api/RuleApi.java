/*
 * Declares four Retrofit calls on alarm rules, and one RoboSpice request per call that passes its
 * stored data to the proxy from getService(). Save reads the rule id from the Rule it sends, while
 * get and delete take a bare id. Delete gives the listener null in place of the server's answer.
 */
package com.fenvozo.smartlink.network.dwh.api;

import com.fenvozo.smartlink.model.rule.Rule;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * Alarm rules: create, read, save, delete.
 */
public interface RuleApi {

    /**
     * The trailing slash is part of the path that is sent.
     */
    @POST("/v1/rules/")
    Rule createRule(@Body Rule rule);

    @GET("/v1/rules/{ruleId}")
    Rule getRule(@Path("ruleId") String ruleId);

    @PUT("/v1/rules/{ruleId}")
    Rule saveRule(@Path("ruleId") String ruleId, @Body Rule rule);

    @DELETE("/v1/rules/{ruleId}")
    Response deleteRule(@Path("ruleId") String ruleId);

    class CreateRuleRequest extends RetrofitSpiceRequest<Rule, RuleApi> {
        private final Rule rule;

        public CreateRuleRequest(Rule rule) {
            super(Rule.class, RuleApi.class);
            this.rule = rule;
        }

        @Override
        public Rule loadDataFromNetwork() {
            // The listener gets the rule as the server returns it, a new object rather than the
            // one passed in.
            return getService().createRule(rule);
        }
    }

    class GetRuleRequest extends RetrofitSpiceRequest<Rule, RuleApi> {
        private final String ruleId;

        public GetRuleRequest(String ruleId) {
            super(Rule.class, RuleApi.class);
            this.ruleId = ruleId;
        }

        @Override
        public Rule loadDataFromNetwork() {
            return getService().getRule(ruleId);
        }
    }

    class SaveRuleRequest extends RetrofitSpiceRequest<Rule, RuleApi> {
        private final Rule rule;

        public SaveRuleRequest(Rule rule) {
            super(Rule.class, RuleApi.class);
            this.rule = rule;
        }

        @Override
        public Rule loadDataFromNetwork() {
            // Retrofit rejects a null path value, so a rule whose getRuleId() is null fails before
            // any request is made.
            return getService().saveRule(rule.getRuleId(), rule);
        }
    }

    class DeleteRuleRequest extends RetrofitSpiceRequest<Void, RuleApi> {
        private final String ruleId;

        public DeleteRuleRequest(String ruleId) {
            super(Void.class, RuleApi.class);
            this.ruleId = ruleId;
        }

        @Override
        public Void loadDataFromNetwork() {
            // A non-success status still raises a RetrofitError here and reaches the listener as a
            // failure; the Response itself is dropped.
            getService().deleteRule(ruleId);
            return null;
        }
    }
}

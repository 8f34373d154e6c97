/*
 * Immutable holder of one analytics event's topic, event name, module, parameter bundle and source
 * object.
 */
package analytics;

import android.os.Bundle;

/**
 * An analytics event posted on the module bus (topic "seanalytics.logevent").
 */
public class AnalyticsEvent {
    public final String topic;
    public final String event;
    public final String module;
    public final Bundle parameters;
    public final Object source;

    public AnalyticsEvent(String topic, String event, String module, Bundle parameters, Object source) {
        this.topic = topic;
        this.event = event;
        this.module = module;
        this.parameters = parameters;
        this.source = source;
    }

    @Override
    public String toString() {
        // Text form for logging; source is left out, and a null bundle prints as null.
        return topic + " " + event + " " + module + " " + parameters;
    }
}

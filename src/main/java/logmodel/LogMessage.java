/*
 * Holds the values of one bus message. toString joins them for the log: topic "selogger.log",
 * level "D", tag "Main" and message "hi" give "selogger.log [D] Main: hi".
 */
package logmodel;

/**
 * A log message posted on the module bus (topic "selogger.log").
 */
public class LogMessage {
    public final String topic;
    public final String message;
    public final String tag;
    public final String level;
    public final Object source;

    public LogMessage(String topic, String message, String tag, String level, Object source) {
        this.topic = topic;
        this.message = message;
        this.tag = tag;
        this.level = level;
        this.source = source;
    }

    @Override
    public String toString() {
        return topic + " [" + level + "] " + tag + ": " + message;
    }
}

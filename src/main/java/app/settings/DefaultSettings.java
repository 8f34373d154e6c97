/*
 * Mutable defaults: three retries, a 2500 timeout and a scale of 1.
 */
package app.settings;

public class DefaultSettings {
    public int retryCount = 3;
    public long timeoutMillis = 2500L;
    public float scale = 1.0F;
}

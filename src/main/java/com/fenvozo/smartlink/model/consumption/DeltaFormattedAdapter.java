/*
 * Pairs a Delta with two preformatted date strings and a comparison percentage for display.
 */
package com.fenvozo.smartlink.model.consumption;

public class DeltaFormattedAdapter {

    private Delta delta;
    private String firstDateFormatted;
    private String secondDateFormatted;
    /**
     * The NaN default is always overwritten by the constructor, which stores whatever value it
     * receives, including null.
     */
    private Float comparisonPercentage = Float.NaN;

    public DeltaFormattedAdapter(Delta delta, String firstDateFormatted, String secondDateFormatted, Float comparisonPercentage) {
        this.delta = delta;
        this.firstDateFormatted = firstDateFormatted;
        this.secondDateFormatted = secondDateFormatted;
        this.comparisonPercentage = comparisonPercentage;
    }

    public Float getComparisonPercentage() {
        return comparisonPercentage;
    }

    public Delta getDelta() {
        return delta;
    }

    public String getFirstDateFormatted() {
        return firstDateFormatted;
    }

    public String getSecondDateFormatted() {
        return secondDateFormatted;
    }
}

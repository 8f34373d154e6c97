/*
 * Holds a monetary amount with its currency code; only the amount has a getter.
 */
package com.fenvozo.smartlink.model.consumption;

public class Cost {
    private String currency;
    private Float value;

    public Cost(String currency, Float value) {
        this.currency = currency;
        this.value = value;
    }

    public Float getValue() {
        return value;
    }
}

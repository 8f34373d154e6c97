/*
 * Enumerates the selectable time ranges, each tagged with a family so callers can tell day, week,
 * month and year choices apart; NONE forms its own family.
 */
package com.fenvozo.smartlink.model.consumption;

/**
 * Defines the list of possible selections in the app
 *
 */
public enum SelectionType {

    DAY_TODAY(SelectionFamily.DAY),
    DAY_YESTERDAY(SelectionFamily.DAY),
    DAY_SAME_DAY_A_WEEK_BEFORE(SelectionFamily.DAY),
    /**
     * The DAY_A_DAY, WEEK_A_WEEK, MONTH_A_MONTH and YEAR_A_YEAR constants are the defaults that
     * ConsumptionPeriodType.getSelectionType returns.
     */
    DAY_A_DAY(SelectionFamily.DAY),


    WEEK_CURRENT(SelectionFamily.WEEK),
    WEEK_PREVIOUS(SelectionFamily.WEEK),
    WEEK_LAST_7_DAYS(SelectionFamily.WEEK),
    WEEK_LAST_YEAR(SelectionFamily.WEEK),
    WEEK_A_WEEK(SelectionFamily.WEEK),
    
    MONTH_CURRENT(SelectionFamily.MONTH),
    MONTH_PREVIOUS(SelectionFamily.MONTH),
    MONTH_LAST_30_DAYS(SelectionFamily.MONTH),
    MONTH_LAST_YEAR(SelectionFamily.MONTH),
    MONTH_A_MONTH(SelectionFamily.MONTH),


    YEAR_CURRENT(SelectionFamily.YEAR),
    YEAR_PREVIOUS(SelectionFamily.YEAR),
    YEAR_LAST_12_MONTHS(SelectionFamily.YEAR),
    YEAR_A_YEAR(SelectionFamily.YEAR),
    
    NONE(SelectionFamily.NONE),
    ;


    private final SelectionFamily family;

    SelectionType(SelectionFamily family) {
        this.family = family;
    }

    /**
     * Each family except NONE has the same name as one ConsumptionPeriodType constant.
     */
    public enum SelectionFamily {
        DAY, WEEK, MONTH, YEAR, NONE
    }

    public SelectionFamily getFamily() {
        return family;
    }
}

package period;

import com.fenvozo.smartlink.model.consumption.SelectionType;

import org.joda.time.DateTime;

/**
 * One page of the period selection (day, week, month or year tab): the chosen period and the
 * optional comparison period, read back when the selection is saved.
 */
public interface PeriodSelector {

    SelectionType getSelectionType();

    /** The picked date of a custom ("a day/week/month/year") selection, else null. */
    DateTime getCustomDate();

    /** NONE when no comparison is asked for. */
    SelectionType getComparisonSelectionType();

    /**
     * Read together with getComparisonSelectionType when the selection is saved.
     */
    DateTime getCustomComparisonDate();
}

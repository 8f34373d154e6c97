package app.layout;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvozo.smartlink.R;

/**
 * Views of a report row (layout report_type_item): the card, its title and its summary icon.
 */
public final class ReportTypeItemBinding {
    public final CardView cardView;
    public final TextView emmergencyLightTitle;
    public final TextView emmergencyLightSsummary;

    private ReportTypeItemBinding(CardView cardView) {
        this.cardView = cardView;
        // The view ids must exist in report_type_item, or these fields are null.
        this.emmergencyLightTitle = cardView.findViewById(R.id.tv_report_title);
        this.emmergencyLightSsummary = cardView.findViewById(R.id.tv_status);
    }

    public static ReportTypeItemBinding bind(View view) {
        // The root must be the CardView of report_type_item, or the cast throws.
        return new ReportTypeItemBinding((CardView) view);
    }
}

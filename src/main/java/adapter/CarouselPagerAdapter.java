/*
 * Backs a spinner with a list of reference periods plus one trailing row. Positions below the list
 * size map to periods, and the last position maps to null and shows the manage-periods string. The
 * count and getView both rely on getItem returning null for that extra row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.efficiency.ReferencePeriod;

import java.util.List;

/**
 * The reference periods of a group for a spinner, by label, followed by one more entry whose item
 * is null: the way to the reference period settings.
 */
public class CarouselPagerAdapter extends BaseAdapter {
    public final List<ReferencePeriod> periods;
    public final Context context;

    public CarouselPagerAdapter(List<ReferencePeriod> periods, Context context) {
        this.periods = periods;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One more than the list for the settings row, so an empty list still gives a count of 1,
        // that single row.
        return periods.size() + 1;
    }

    @Override
    public ReferencePeriod getItem(int position) {
        // Example: with 3 periods, positions 0 to 2 return them and position 3 returns null.
        return position < periods.size() ? periods.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so it must be a TextView, as the root of the
        // platform dropdown item layout is.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        ReferencePeriod period = getItem(position);
        view.setText(period != null ? period.getLabel() : context.getString(R.string.group_detail_manage_reference_periods));
        return view;
    }
}

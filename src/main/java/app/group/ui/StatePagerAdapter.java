/*
 * Builds one pager page for each state label of a group, rendering each label as HTML text in the
 * status layout, with all pages inflated when the adapter is created. Pages are measured at their
 * natural size so that maxWidth and maxHeight hold the largest width and height; the pager then
 * attaches and detaches pages from the cached list.
 */
package app.group.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;

import java.util.ArrayList;
import java.util.List;

public class StatePagerAdapter extends PagerAdapter {
    public final List<View> views = new ArrayList<>();
    public float maxWidth = 0;
    public float maxHeight = 0;
    public View.OnClickListener clickListener;

    public StatePagerAdapter(Context context, View.OnClickListener clickListener, Group group, Boolean showValIconsInPopUp) {

        this.clickListener = clickListener;
        // The double cast lets the label list be iterated as Strings; an element of another type
        // throws ClassCastException in this loop.
        for (String alarm : (ArrayList<String>) (ArrayList) group.getStateLabels(context, showValIconsInPopUp)) {

            View view = LayoutInflater.from(context).inflate(R.layout.groupe_status_view, null, false);
            TextView textView = view.findViewById(R.id.group_breaker_state_view);
            textView.setText(Html.fromHtml(alarm));
            // UNSPECIFIED specs let each page report its full size; widths of 120, 300 and 200
            // leave maxWidth at 300.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            float width = view.getMeasuredWidthAndState();
            if (width > maxWidth) {
                maxWidth = width;
            }
            float height = view.getMeasuredHeightAndState();
            if (height > maxHeight) {
                maxHeight = height;
            }
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object ito) {
        return view == ito;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getItemPosition(Object ito) {
        // pages are always recreated
        return -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout root must be a LinearLayout for this cast to succeed.
        LinearLayout view = (LinearLayout) views.get(position);
        container.addView(view);
        view.setOnClickListener(clickListener);
        return view;
    }
}

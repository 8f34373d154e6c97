/*
 * Builds one pager page for each channel that is a sensor or a meter, inflating every page up
 * front when the adapter is created; other channels get no page, so getCount can be smaller than
 * the channel list. Each page is measured at its natural size, and the largest width and height
 * seen are kept in maxWidth and maxHeight for callers that size the pager. The pager then attaches
 * a cached page in instantiateItem and detaches it in destroyItem, without inflating again.
 */
package app.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.AppPreferences;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ChannelPagerAdapter extends PagerAdapter {
    public float maxWidth = 0;
    public float maxHeight = 0;
    public final List<View> views = new ArrayList<>();
    public View.OnClickListener clickListener;

    public ChannelPagerAdapter(List<Channel> channelList, boolean display, Context context, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        for (Channel channel : channelList) {
            View view;

            // The sensor check runs first, so a channel that reports both sensor and meter gets
            // the sensor page.
            if (channel.isSensor()) {
                view = LayoutInflater.from(context).inflate(R.layout.group_meter_view, null, false);
                TextView valueView = view.findViewById(R.id.value_view);
                TextView monthView = view.findViewById(R.id.month_view);

                // When display is false, the texts keep the layout's defaults, but the page is
                // still measured and added.
                if (display) {
                    valueView.setText(channel.getDisplayValue(context, display));
                    // setText receives a string resource id here; without a sensor unit it falls
                    // back to R.string.empty.
                    monthView.setText(channel.getSensorUnit() != null ? channel.getSensorUnit().getLabelId() : R.string.empty);
                }
                measureView(view);
                views.add(view);
            } else if (channel.isMeter()) {
                view = LayoutInflater.from(context).inflate(R.layout.group_meter_view, null, false);
                TextView valueView = view.findViewById(R.id.value_view);
                TextView monthView = view.findViewById(R.id.month_view);
                // Full month name of the app's current time, for example March, formatted in the
                // default locale.
                String month = DateTimeFormat.forPattern("MMMM").print(new DateTime(AppPreferences.getCurrentTime(context)));
                if (display) {
                    valueView.setText(channel.getDisplayValue(context, display));
                    monthView.setText(context.getResources().getString(R.string.meter_current_month, month));
                }

                measureView(view);
                views.add(view);
            }
        }
    }

    public final void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        float width = view.getMeasuredWidthAndState();
        if (width > maxWidth) {
            maxWidth = width;
        }
        float height = view.getMeasuredHeightAndState();
        if (height > maxHeight) {
            maxHeight = height;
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
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout root must be a LinearLayout or this cast throws; the click listener is set
        // again on each attach.
        LinearLayout view = (LinearLayout) views.get(position);
        container.addView(view);
        view.setOnClickListener(clickListener);
        return view;
    }

    /**
     * -2 is PagerAdapter.POSITION_NONE.
     */
    @Override
    public int getItemPosition(Object ito) {
        // pages are always recreated
        return -2;
    }


}

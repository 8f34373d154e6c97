/*
 * Custom View that draws one day as a horizontal bar with a 24-hour scale and marks each on–off
 * interval of a SchedulingRuleEventItem list as a slot. setSchedulingRules stores the list and
 * calls invalidate(); onDraw recomputes width and pixels per minute from the canvas on every pass,
 * then draws the bar, five ticks labelled 4, 8, 12, 16 and 20 o'clock, and the slots last. With a
 * null or empty list only the bar and scale appear.
 */
package com.fenvozo.smartlink.ui.scheduling;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;

import app.display.DisplayUtils;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SchedulingRuleView extends View {

    /**
     * Each scale time sits at a multiple of width / 6, since 4:00 is 240 of 1440 minutes.
     */
    public LocalTime timeAt4 = new LocalTime(4, 0);
    public LocalTime timeAt8 = new LocalTime(8, 0);
    public LocalTime timeAt12 = new LocalTime(12, 0);
    public LocalTime timeAt16 = new LocalTime(16, 0);
    public LocalTime timeAt20 = new LocalTime(20, 0);

    public Paint dayPaint;
    public Paint textPaint;
    public Paint timeslotPaint;

    public float width;
    public float pixelsPerMinute;

    public List<SchedulingRuleEventItem> eventItems;

    public Context context;

    public SchedulingRuleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dayPaint = new Paint();
        dayPaint.setColor(getResources().getColor(R.color.scheduling_widget_day));
        dayPaint.setStyle(Paint.Style.FILL);

        timeslotPaint = new Paint();
        timeslotPaint.setColor(getResources().getColor(R.color.scheduling_widget_timeslot));
        timeslotPaint.setStyle(Paint.Style.FILL);

        // The label paint also fills the tick marks; its 14 dp text size is converted to pixels
        // for this display.
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.text_dark_secondary));
        textPaint.setStyle(Paint.Style.FILL);

        this.context = context;
        float textSizeInPixels = DisplayUtils.dpToPx(14, context);

        textPaint.setTextSize(textSizeInPixels);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw background
        float top2 = DisplayUtils.dpToPx(4f, context);
        float bottom2 = DisplayUtils.dpToPx(7f, context);
        canvas.drawRect(0, top2, canvas.getWidth(), bottom2, dayPaint);
        width = canvas.getWidth();
        // A day has 1440 minutes, so a 720 px canvas gives 0.5 px per minute.
        pixelsPerMinute = width / (24f * 60);

        // draw scale ticks
        float top = bottom2;
        float bottom = top + DisplayUtils.dpToPx(7f, context);

        // Each tick is 2 dp wide, centred on a multiple of width / 6 so it lines up with the slot
        // scale; on a 720 px canvas the first centres at x = 120, which is 240 minutes × 0.5.
        float leftX1 = (float) width / 6f - DisplayUtils.dpToPx(1f, context);
        float rightX1 = (float) width / 6f + DisplayUtils.dpToPx(1f, context);
        float leftX2 = (float) width / 3f - DisplayUtils.dpToPx(1f, context);
        float rightX2 = (float) width / 3f + DisplayUtils.dpToPx(1f, context);
        float leftX3 = (float) width / 2f - DisplayUtils.dpToPx(1f, context);
        float rightX3 = (float) width / 2f + DisplayUtils.dpToPx(1f, context);
        float leftX4 = 2f * (float) width / 3f - DisplayUtils.dpToPx(1f, context);
        float rightX4 = 2f * (float) width / 3f + DisplayUtils.dpToPx(1f, context);
        float leftX5 = 5f * (float) width / 6f - DisplayUtils.dpToPx(1f, context);
        float rightX5 = 5f * (float) width / 6f + DisplayUtils.dpToPx(1f, context);

        canvas.drawRect(leftX1, top, rightX1, bottom, textPaint);
        canvas.drawRect(leftX2, top, rightX2, bottom, textPaint);
        canvas.drawRect(leftX3, top, rightX3, bottom, textPaint);
        canvas.drawRect(leftX4, top, rightX4, bottom, textPaint);
        canvas.drawRect(leftX5, top, rightX5, bottom, textPaint);

        // draw hour labels
        DateTimeFormatter formatter = DateTimeFormat.forPattern(context.getString(R.string.datetime_format_scheduling_hour));

        String at4 = formatter.print(timeAt4);
        // Labels start left of their tick by a fixed 10 dp for 4 and 8 o'clock and 18 dp for the
        // later ones, not by measured text width, and all share a baseline 22 dp below the tick
        // tops.
        float at4left1 = (float) width / 6f - DisplayUtils.dpToPx(10, context);
        float at4top1 = top + DisplayUtils.dpToPx(22f, context);
        canvas.drawText(at4, at4left1, at4top1, textPaint);

        String at8 = formatter.print(timeAt8);
        float at8left2 = (float) width / 3f - DisplayUtils.dpToPx(10, context);
        canvas.drawText(at8, at8left2, at4top1, textPaint);

        String at12 = formatter.print(timeAt12);
        float at12left3 = (float) width / 2f - DisplayUtils.dpToPx(18, context);
        canvas.drawText(at12, at12left3, at4top1, textPaint);

        String at16 = formatter.print(timeAt16);
        float at16left4 = 2f * (float) width / 3f - DisplayUtils.dpToPx(18, context);
        canvas.drawText(at16, at16left4, at4top1, textPaint);

        String at20 = formatter.print(timeAt20);
        float at20left5 = 5f * (float) width / 6f - DisplayUtils.dpToPx(18, context);
        canvas.drawText(at20, at20left5, at4top1, textPaint);

        if (eventItems == null || eventItems.size() <= 0) return;

        DateTime startTime;
        DateTime endTime;
        DateTime now = new DateTime();
        // Start of day and each slot time derive from the same now, so their seconds and
        // milliseconds cancel and the durations come out in whole minutes.
        DateTime startOfDay = now.withHourOfDay(0).withMinuteOfHour(0);

        for (SchedulingRuleEventItem item : eventItems) {
            startTime = now.withHourOfDay(item.getOnHour()).withMinuteOfHour(item.getOnMinute());
            endTime = now.withHourOfDay(item.getOffHour()).withMinuteOfHour(item.getOffMinute());
            // Flagged items end on the following day: on 22:00, off 0:00 gives a 120-minute slot
            // rather than −1320.
            if(item.isEndOfDay()) {
                endTime = endTime.plus(Days.ONE);
            }
            long groupOnMinutes = new Duration(startTime, endTime).getStandardMinutes();
            long startOfDaySince = new Duration(startOfDay, startTime).getStandardMinutes();
            // On a 720 px canvas, on 8:30 and off 17:00 give 510 minutes since midnight and 510
            // minutes on, so the slot runs from x = 255 to x = 510.
            float timeslotBegin = pixelsPerMinute * startOfDaySince;
            float timeslotEnd = timeslotBegin + (float)groupOnMinutes * pixelsPerMinute;

            // Slots span 2–9 dp, drawn after the 4–7 dp bar so they cover it and overhang it by 2
            // dp on each side.
            canvas.drawRect(timeslotBegin, DisplayUtils.dpToPx(2f, context), timeslotEnd, DisplayUtils.dpToPx(9f, context), timeslotPaint);
        }
    }

    public void setSchedulingRules(List<SchedulingRuleEventItem> eventItems) {
        this.eventItems = eventItems;
        invalidate();
    }
}

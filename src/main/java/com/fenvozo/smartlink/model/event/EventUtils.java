/*
 * Formats event times relative to now. TodayYesterdayWeek captures today's and yesterday's
 * midnights, the preceding week window and the formatters once, and describeTime and describeDay
 * pick a wording from it. One TodayYesterdayWeek built per pass gives all rows the same notion of
 * today.
 */
package com.fenvozo.smartlink.model.event;

import android.content.Context;
import android.content.res.Resources;

import com.fenvozo.smartlink.R;

import app.data.AppPreferences;

import strings.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventUtils {

	public static String describeTime(TodayYesterdayWeek tyw, DateTime timestamp) {
		Resources res = tyw.context.getResources();
		if (tyw.isToday(timestamp)) {
			return res.getString(R.string.datetime_at_time, tyw.timeFormatter.print(timestamp));
		} else {
			return res.getString(R.string.datetime_day_at_time,
                describeDay(tyw, timestamp),
				tyw.timeFormatter.print(timestamp));
		}
	}

	/**
	 * Yesterday and weekday names are capitalized; dates before the week window, or any later than
	 * today, fall to the month-and-day pattern.
	 */
	public static String describeDay(TodayYesterdayWeek tyw, DateTime day) {
		Resources res = tyw.context.getResources();
		if (tyw.isToday(day)) {
			return res.getString(R.string.empty);
		} else if (tyw.isYesterday(day)) {
			return StringUtils.capitalize(res.getString(R.string.datetime_yesterday));
		} else if (tyw.week.contains(day)) {
			return StringUtils.capitalize(tyw.dayOfWeekFormatter.print(day));
		} else {
			return tyw.monthAndDayFormatter.print(day);
		}
	}

	public static class TodayYesterdayWeek {
		public final Context context;
		public final DateTime today;
		public final DateTime yesterday;
		public final Interval week;
		public final DateTimeFormatter timeFormatter;
		public final DateTimeFormatter dayOfWeekFormatter;
		public final DateTimeFormatter monthAndDayFormatter;
		public final DateTimeFormatter monthAndDayTitleFormatter;

		public TodayYesterdayWeek(Context context) {
			this.context = context;
			this.today = DateTime.now(AppPreferences.getTimeZone(context)).property(DateTimeFieldType.dayOfMonth()).roundFloorCopy();
			this.yesterday = today.minus(Days.ONE);
			// Joda intervals are half-open, so the window runs from 6 days before today's midnight
			// up to, but not including, yesterday's. With today a Friday, it covers the previous
			// Saturday through Wednesday.
			this.week = new Interval(yesterday.minus(Days.FIVE), yesterday);
			this.timeFormatter = DateTimeFormat.forPattern(context.getString(R.string.datetime_format_event_time));
			this.dayOfWeekFormatter = DateTimeFormat.forPattern(context.getString(R.string.datetime_format_event_day_of_week));
			this.monthAndDayFormatter = DateTimeFormat.forPattern(context.getString(R.string.datetime_format_event_month_and_day));
			this.monthAndDayTitleFormatter = DateTimeFormat.forPattern(context.getString(R.string.datetime_format_event_month_and_day_title));
		}

		/**
		 * Compares the date's own year and day-of-year fields, so the DateTime must already be in
		 * the app time zone to match today correctly.
		 */
		public boolean isToday(DateTime date) {
			return date.getYear() == today.getYear() && date.getDayOfYear() == today.getDayOfYear();
		}

		public boolean isYesterday(DateTime date) {
			return date.getYear() == yesterday.getYear() && date.getDayOfYear() == yesterday.getDayOfYear();
		}
	}
}

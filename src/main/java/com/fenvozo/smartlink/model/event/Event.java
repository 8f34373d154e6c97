/*
 * Base type for events decoded from JSON: createTypeRegistry maps each wire type name to a
 * subclass, with UnknownEvent as the default, and every subclass supplies a label and a status.
 * Each event is flattened into a ContentValues row through toContentValues, using getTimestamp,
 * which prefers the initial time over the insert time. EventDay builds the matching day-separator
 * row for the day an event falls on in the app's time zone. EventComparator orders events newest
 * first by that same timestamp, and getDurationText formats the span between two instants.
 */
package com.fenvozo.smartlink.model.event;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;

import com.google.gson.annotations.SerializedName;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.event.infoevent.ExiwayDurationTestStartedEvent;
import com.fenvozo.smartlink.model.event.infoevent.ExiwayDurationTestSuccessEvent;
import com.fenvozo.smartlink.model.event.infoevent.ExiwayFunctionalTestStartedEvent;
import com.fenvozo.smartlink.model.event.infoevent.ExiwayFunctionalTestSuccessEvent;
import com.fenvozo.smartlink.model.event.infoevent.ExiwaySyncResultEvent;
import com.fenvozo.smartlink.model.event.infoevent.WelcomeEvent;
import com.fenvozo.smartlink.model.event.triggerevent.AuxiliaryCommunicationLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.CommunicationLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayBatteryDisconnectedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayDurationTestFailedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayDurationTestPostponedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayEmergencyModeEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayFunctionalTestFailedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayFunctionalTestPostponedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayInhibitTestEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ExiwayInstallationErrorEvent;
import com.fenvozo.smartlink.model.event.triggerevent.LoadOverloadEvent;
import com.fenvozo.smartlink.model.event.triggerevent.LoadStatusEvent;
import com.fenvozo.smartlink.model.event.triggerevent.LoadVoltageLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.PTABatteryLowEvent;
import com.fenvozo.smartlink.model.event.triggerevent.SensorThresholdEvent;
import com.fenvozo.smartlink.model.event.triggerevent.SlipCommunicationLostEvent;
import com.fenvozo.smartlink.model.event.triggerevent.StatusChangedEvent;
import com.fenvozo.smartlink.model.event.triggerevent.TripDetectionEvent;
import com.fenvozo.smartlink.model.event.triggerevent.ZeroConsumptionEvent;

import app.data.AppPreferences;

import java.io.Serializable;
import java.util.Comparator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

import adapters.TypeRegistry;

public abstract class Event implements Serializable {

	/**
	 * Stateless, so one shared instance serves every sort.
	 */
	public static final EventComparator EVENT_COMPARATOR = new EventComparator();

	@SerializedName("id")
	public String eventId;

	@SerializedName("type")
	public EventType type;

	@SerializedName("timestamp")
	public long insertTimestamp;
	/**
	 * Has no SerializedName, so under Gson's default field naming it is read from a key of the
	 * same name; null makes getTimestamp fall back to insertTimestamp.
	 */
	public Long initialTimestamp;
	public boolean unread;

	public static TypeRegistry<Event> createTypeRegistry()
	{
		// Subtypes are keyed by the same "type" JSON key that fills the type field.
		TypeRegistry<Event> registry = new TypeRegistry<Event>(Event.class, "type");
		registry.registerSubtype(SensorThresholdEvent.class, "SensorThresholdEvent");
		registry.registerSubtype(SlipCommunicationLostEvent.class, "SlipCommunicationLostEvent");
		registry.registerSubtype(CommunicationLostEvent.class, "CommunicationLostEvent");
		registry.registerSubtype(StatusChangedEvent.class, "StatusChangedEvent");
		registry.registerSubtype(TripDetectionEvent.class, "TripDetectionEvent");
		registry.registerSubtype(LoadVoltageLostEvent.class, "LoadVoltageLostEvent");
		registry.registerSubtype(ZeroConsumptionEvent.class, "ZeroConsumptionEvent");
		registry.registerSubtype(LoadStatusEvent.class, "LoadStatusEvent");
		registry.registerSubtype(LoadOverloadEvent.class, "LoadOverloadEvent");
		registry.registerSubtype(AuxiliaryCommunicationLostEvent.class, "AuxiliaryCommunicationLostEvent");
		registry.registerSubtype(PTABatteryLowEvent.class, "PTABatteryLowEvent");

		registry.registerSubtype(ExiwayEmergencyModeEvent.class, "ExiwayEmergencyModeEvent");
		registry.registerSubtype(ExiwayBatteryDisconnectedEvent.class, "ExiwayBatteryDisconnectedEvent");
		registry.registerSubtype(ExiwayFunctionalTestFailedEvent.class, "ExiwayFunctionalTestFailedEvent");
		registry.registerSubtype(ExiwayDurationTestFailedEvent.class, "ExiwayDurationTestFailedEvent");
		registry.registerSubtype(ExiwayInstallationErrorEvent.class, "ExiwayInstallationErrorEvent");
		registry.registerSubtype(ExiwayInhibitTestEvent.class, "ExiwayInhibitTestEvent");
		registry.registerSubtype(ExiwayFunctionalTestPostponedEvent.class, "ExiwayFunctionalTestPostponedEvent");
		registry.registerSubtype(ExiwayDurationTestPostponedEvent.class, "ExiwayDurationTestPostponedEvent");

		// WelcomeEvent is registered under the wire name AccountCreatedEvent, matching
		// EventType.WELCOME_EVENT.
		registry.registerSubtype(WelcomeEvent.class, "AccountCreatedEvent");

		registry.registerSubtype(ExiwayDurationTestStartedEvent.class, "ExiwayDurationTestStartedEvent");
		registry.registerSubtype(ExiwayDurationTestSuccessEvent.class, "ExiwayDurationTestSuccessEvent");
		registry.registerSubtype(ExiwayFunctionalTestStartedEvent.class, "ExiwayFunctionalTestStartedEvent");
		registry.registerSubtype(ExiwayFunctionalTestSuccessEvent.class, "ExiwayFunctionalTestSuccessEvent");
		registry.registerSubtype(ExiwaySyncResultEvent.class, "ExiwaySyncResultEvent");
		// Types that are not registered fall back to UnknownEvent
		registry.defaultSubtype = UnknownEvent.class;
		return registry;
	}

	/**
	 * Example: initialTimestamp 1000 and insertTimestamp 2000 give 1000; with initialTimestamp
	 * null the result is 2000.
	 */
	public Long getTimestamp() {
		return initialTimestamp == null ? insertTimestamp : initialTimestamp;
	}

	public abstract String getLabel(Context context);
	public abstract String getStatus();

	public boolean isPersistent() { return false; }


	public ContentValues toContentValues(Context context) {
		ContentValues values = new ContentValues();
		// Stores the enum constant name (e.g. SENSOR_THRESHOLD_EVENT), not the JSON wire name, and
		// "EVENT" when type is missing or its name is empty.
		values.put("type", (type == null || type.toString().equals("")) ? "EVENT" :type.toString());
		values.put("event_id", eventId);
		values.put("timestamp", getTimestamp());
		// Both times are kept: timestamp is the effective one that the comparator also uses, while
		// timestamp_insert is the raw insertTimestamp.
		values.put("timestamp_insert", insertTimestamp);
		values.put("status", getStatus());
		values.put("label", getLabel(context));
		return values;
	}

	/**
	 * Whole minutes decide the zero case first. Then days, hours modulo 24 and minutes modulo 60
	 * are each appended as a plural resource, skipping zero parts and separating with spaces.
	 * Example: 1570 minutes apart gives 1 day, 26 % 24 = 2 hours and 10 minutes. If end is before
	 * start, every part is negative and the result is empty.
	 */
	public String getDurationText(Context context, DateTime start, DateTime end) {
		Resources res = context.getResources();
		int minutes = Minutes.minutesBetween(start, end).getMinutes();
		if (minutes == 0) {
			return res.getString(R.string.datetime_duration_less_than_1_minute);
		}
		StringBuilder builder = new StringBuilder();
		int days = Days.daysBetween(start, end).getDays();
		int hours = Hours.hoursBetween(start, end).getHours() % 24;
		minutes %= 60;

		if (days > 0) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(res.getQuantityString(R.plurals.datetime_duration_days, days, days));
		}
		if (hours > 0) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(res.getQuantityString(R.plurals.datetime_duration_hours, hours, hours));
		}
		if (minutes > 0) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(res.getQuantityString(R.plurals.datetime_duration_min, minutes, minutes));
		}
		return builder.toString();
	}

	/**
	 * Compares getTimestamp, so initialTimestamp wins when present; Long.compare avoids the
	 * overflow that subtracting two longs could hit.
	 */
	public static class EventComparator implements Comparator<Event> {
		@Override
		public int compare(Event lhs, Event rhs) {
			// Newest first
			return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
		}
	}

	public static class EventDay {

		private long timestamp;

		public EventDay(Event event, Context context) {
			DateTimeZone timeZone = AppPreferences.getTimeZone(context);
			// Floors the event time to midnight in the app time zone, adds a day and subtracts 1
			// ms, giving the day's last millisecond. For example, an event at 14:30 yields
			// 23:59:59.999 that day, which is later than every event of the day, so a descending
			// timestamp order puts the day row above them.
			this.timestamp = new DateTime(event.getTimestamp(), timeZone).dayOfMonth().roundFloorCopy().plus(Days.ONE).minus(1).getMillis();
		}

		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * A day row carries only type and timestamps, with both timestamp columns equal so it
		 * sorts the same on either.
		 */
		public ContentValues toContentValues() {
			ContentValues values = new ContentValues();
			values.put("type", "DAY");
			values.put("timestamp_insert", timestamp);
			values.put("timestamp", timestamp);
			return values;
		}
	}
}

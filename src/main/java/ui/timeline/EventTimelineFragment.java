/*
 * Shows a scrolling timeline of events read from a content provider through a CursorLoader, with
 * day header rows, pull-to-refresh, paging and group filters. onStart asks EventService to
 * refresh, and its ResultReceiver reply builds a fresh TimelineAdapter and
 * PaginationScrollListener and restarts loader 1. When the user reaches the end of the list, the
 * listener asks the service for the next page. The group list fetched in onStart is shared with
 * the adapter, which looks up rules in it to color events, and with the filter dialog. An
 * added-alarm local broadcast, received only between onResume and onPause, triggers a refresh that
 * keeps the adapter in place, and the filters survive recreation through saved state.
 */
package ui.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ApiCallback;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.db.event.EventContract;
import com.fenvozo.smartlink.model.event.EventType;
import com.fenvozo.smartlink.model.event.EventUtils;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.Groups;
import com.fenvozo.smartlink.model.rule.Rule;
import com.fenvozo.smartlink.model.rule.RuleStatus;
import com.fenvozo.smartlink.model.rule.trigger.TriggerType;
import com.fenvozo.smartlink.network.dwh.api.GroupApi;
import com.fenvozo.smartlink.service.alarm.AlarmNotificationService;
import com.fenvozo.smartlink.service.event.EventService;
import com.fenvozo.smartlink.ui.event.FilterEventDialogFragment;
import com.fenvozo.smartlink.utils.MySwipeRefreshLayout;

import app.data.AppPreferences;

import com.octo.android.robospice.request.CachedSpiceRequest;

import strings.StringUtils;

import app.ui.BaseFragment;

import util.ClassCasts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class EventTimelineFragment extends BaseFragment {

    public static final int ZERO = 0;
    /**
     * Assigned in onCreateView with refreshing already on; every refresh reply turns the indicator
     * off.
     */
    public MySwipeRefreshLayout swipeRefreshLayout;
    public ListView listView;

    /**
     * Replaced by a new TimelineAdapter on each reloading refresh; the loader callbacks read this
     * field when a cursor arrives, so cursors always go to the current adapter.
     */
    public CursorAdapter adapter;
    /**
     * Replaced together with the adapter; it must be set before reloadEvents runs, because
     * reloadEvents writes its hasMore flag.
     */
    public PaginationScrollListener scrollListener;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so alarm broadcasts
     * only refresh a resumed fragment.
     */
    public EventTimelineFragment.AlarmReceiver alarmReceiver;
    /**
     * Read from the "groupId" argument; when set, the loader query is limited to this group,
     * filters are ignored and no options menu is shown.
     */
    public String groupId = null;

    /**
     * Groups picked in the filter dialog; each one becomes a groupId query parameter of the event
     * URI when groupId is null, and the list is kept across recreation under "filters_list".
     */
    public List<Group> filters = new ArrayList<Group>();
    /**
     * Replaced when the group request in onStart succeeds; until then it is empty, so bindView
     * finds no group for any row and uses the colors that need no rule.
     */
    public List<Group> groups = new ArrayList<Group>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The filter action opens the dialog with both lists passed as serializable arguments;
        // every item, including this one, also goes on to the superclass.
        if (item.getItemId() == R.id.filter_event_action) {
            FilterEventDialogFragment dialogFragment;
            dialogFragment = new FilterEventDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("groups", (Serializable) groups);
            arguments.putSerializable("filters", (Serializable) filters);
            dialogFragment.setArguments(arguments);
            dialogFragment.show(getParentFragmentManager(), "FilterEventDialogFragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        getAnalytics().trackScreen(R.string.screen_timeline);
        // Passing true makes the service reply rebuild the adapter, the scroll listener and the
        // loader on each start.
        refreshEvents(true);

        // Groups are requested again on every start; rows bound before the reply arrives are
        // colored without rule information.
        getRequestExecutor().execute(
                new CachedSpiceRequest<Groups>(new GroupApi.GetGroupsRequest(), null, 0L),
                new ApiCallback<Groups>(getActivity()) {
                    @Override
                    public void onSuccess(final Groups groups) {
                        // The qualified field name is needed because the callback parameter of the
                        // same name hides the field.
                        EventTimelineFragment.this.groups = groups.getGroups();
                    }
                }
        );

    }

    /**
     * Sends ACTION_REFRESH to EventService with a ResultReceiver built on a Handler of the calling
     * thread, so the reply runs on that thread. With reload true the reply builds a new adapter
     * and listener and reloads the cursor; with false it only stops the refresh indicator.
     */
    public final void refreshEvents(final boolean reload) {
        Intent intent = new Intent(EventTimelineFragment.this.getActivity(), EventService.class);
        intent.setAction("com.fenvozo.smartlink.service.event.ACTION_REFRESH");
        intent.putExtra("EXTRA_RESULT_RECEIVER",
                new ResultReceiver(new Handler()) {
                    @Override
                    public void onReceiveResult(int resultCode, Bundle resultData) {
                        // The service can answer after the fragment has been removed; returning
                        // here keeps getActivity and the views from being used while detached.
                        if (!isAdded()) {
                            return;
                        }

                        if (reload) {
                            // The service's CAN_LOAD_MORE_DATA flag seeds the new listener's
                            // hasMore through reloadEvents.
                            boolean hasMore = resultData.getBoolean("CAN_LOAD_MORE_DATA");

                            // A new adapter starts without a cursor and a new listener resets the
                            // scroll position, loading and userScrolled state; the listener must
                            // be assigned before reloadEvents reads it.
                            adapter = new TimelineAdapter(getActivity());
                            listView.setAdapter(adapter);
                            scrollListener = new EventTimelineFragment.PaginationScrollListener();
                            listView.setOnScrollListener(scrollListener);
                            reloadEvents(hasMore);
                        }
                        // Runs for both reloading and plain refreshes, ending the pull-to-refresh
                        // animation.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        getActivity().startService(intent);

    }

    /**
     * Detects downward scrolling by comparing the first visible position and its top offset with
     * the values from the previous call. It starts a page request only when the user has dragged
     * the list, none is in flight, more data exists and the last item is visible. If footerView is
     * set, it is removed once the service reports that no more data exists.
     */
    public class PaginationScrollListener implements AbsListView.OnScrollListener {
        /**
         * Set by the first touch scroll and never cleared, so onScroll calls caused by layout
         * alone cannot start paging before the user touches the list.
         */
        public boolean userScrolled = false;
        /**
         * Set before a page request is sent and cleared when its reply arrives, so repeated
         * onScroll calls while a request is in flight send only one.
         */
        public boolean loading = false;
        /**
         * Written by reloadEvents from the refresh reply and cleared by a pagination reply that
         * reports no more data; once false, no further pages are requested.
         */
        public boolean hasMore = true;
        public View footerView = null;

        /**
         * Position and top offset from the previous onScroll call, used to tell a downward scroll
         * from an upward one.
         */
        public int firstVisibleItem = 0;
        public int firstVisibleTop = 0;

        /**
         * Recomputed on every onScroll; true when the last adapter position is the last visible
         * one.
         */
        public Boolean atLastItem = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                userScrolled = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Stays 0 when the list has no child views.
            int itemTopOffset = 0;
            if (view.getChildAt(0) != null) {
                itemTopOffset = view.getChildAt(0).getTop();
            }
            // More data is loaded only when the list is scrolled to the last item.
            if (firstVisibleItem > this.firstVisibleItem) {
                // Example: with 40 rows, first visible 35 and 5 visible, 5 + 35 >= 40 holds and a
                // page is requested.
                if (userScrolled && !loading && hasMore && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                    loadNextPage();
                }
            } else if (firstVisibleItem >= this.firstVisibleItem && itemTopOffset < this.firstVisibleTop) {
                if (userScrolled && !loading && hasMore && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                    loadNextPage();
                }
            }

            // Saved after the checks so the next call compares against this one.
            this.firstVisibleItem = firstVisibleItem;
            this.firstVisibleTop = itemTopOffset;

            atLastItem = view.getLastVisiblePosition() == totalItemCount-1;
        }

        /**
         * Marks loading before sending ACTION_PAGINATION. The reply clears loading and, when
         * CAN_LOAD_MORE_DATA is false, clears hasMore and removes the footer. The adapter is not
         * touched here; the list only changes through the loader's cursor.
         */
        public final void loadNextPage() {
            loading = true;
            Intent intent = new Intent(EventTimelineFragment.this.getActivity(), EventService.class);
            {
                intent.setAction("com.fenvozo.smartlink.service.event.ACTION_PAGINATION");
                intent.putExtra("EXTRA_RESULT_RECEIVER",
                        new ResultReceiver(new Handler()) {
                            @Override
                            public void onReceiveResult(int resultCode, Bundle resultData) {
                                // If the fragment is detached the reply is dropped and loading
                                // stays set.
                                if (!isAdded()) {
                                    return;
                                }

                                if (!resultData.getBoolean("CAN_LOAD_MORE_DATA")) {
                                    hasMore = false;
                                    if (footerView != null) {
                                        // The list is looked up again in the fragment's view, and
                                        // the footer is removed only once because footerView is
                                        // nulled afterwards.
                                        outerFragment().getView().<ListView> findViewById(R.id.time_line_list_view).removeFooterView(footerView);
                                        footerView = null;
                                    }
                                }
                                loading = false;
                            }
                        });
                outerFragment().getActivity().startService(intent);
            }
        }

        /**
         * Inside the anonymous ResultReceiver, this refers to the receiver, so this accessor gives
         * it the enclosing fragment.
         */
        final EventTimelineFragment outerFragment() {
            return EventTimelineFragment.this;
        }

    }

    /**
     * Reacts only to the added-alarm-notification action and runs a refresh that keeps the current
     * adapter and loader, stopping the refresh indicator when the service answers.
     */
    public class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fenvozo.smartlink.service.alarm.BROADCAST_ADDED_ALARM_NOTIFICATION".equals(action)) {
                refreshEvents(false);
            }
        }
    }

    /**
     * The options menu, and with it the filter action, is enabled only when no groupId argument is
     * given, whether the arguments bundle is missing or lacks the key. Saved filters replace the
     * default empty list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmReceiver = new AlarmReceiver();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            groupId = bundle.getString("groupId");
            if (groupId == null) {
                setHasOptionsMenu(true);
            }
        } else {
            setHasOptionsMenu(true);
        }
        if (savedInstanceState != null) {
            filters = (List<Group>) savedInstanceState.getSerializable("filters_list");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflates events_menu, which holds the filter action handled in onOptionsItemSelected.
        ClassCasts.inflateMenu(getActivity(), inflater, R.menu.events_menu, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.event_timeline_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.time_line_list_view);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setDivider(null);

        swipeRefreshLayout = (MySwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.schneider);
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshEvents(false);
            }
        });

        return v;
    }

    /**
     * Requires scrollListener to be set, because hasMore is written into it first. Destroying
     * loader 1 before initLoader forces a new loader, so the current groupId and filters are used;
     * without that, initLoader would reuse the existing loader and its old query.
     */
    public final void reloadEvents(boolean hasMore) {
        scrollListener.hasMore = hasMore;
        LoaderManager loaderManager = getLoaderManager();
        loaderManager.destroyLoader(1);
        loaderManager.initLoader(1, null,
                new LoaderManager.LoaderCallbacks<Cursor>() {

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        Uri uri;
                        // A fixed groupId takes precedence over filters. Example: filters A and B
                        // give EVENTS_URI?groupId=A&groupId=B, and no filters give the bare URI.
                        if (groupId != null) {
                            uri = EventContract.EventUris.EVENTS_URI.buildUpon()
                                    .appendQueryParameter("groupId", groupId)
                                    .build();
                        } else {
                            if(filters.isEmpty()){
                                uri = EventContract.EventUris.EVENTS_URI;
                            } else {
                                Uri.Builder uriBuilder = EventContract.EventUris.EVENTS_URI.buildUpon();
                                for (Group filter : filters) {
                                    uriBuilder.appendQueryParameter("groupId", filter.getGroupId());
                                }
                                uri = uriBuilder.build();
                            }
                        }
                        // All query constraints travel in the URI; projection, selection and sort
                        // order are left null.
                        return new CursorLoader(getActivity(), uri, null, null, null, null);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        // swapCursor leaves the old cursor open, since the loader owns and closes
                        // the cursors it delivers.
                        adapter.swapCursor(data);
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                        // changeCursor(null) closes the current cursor and empties the list when
                        // the loader is reset.
                        adapter.changeCursor(null);
                    }
                });
    }

    /**
     * Views of a visible day row, stored as the tag by newView and read back in bindView.
     */
    public static class DayViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * Views of a visible event row; dateText and label may be set to GONE in bindView, so each
     * bind makes them visible again first.
     */
    public static class EventViewHolder {
        public ImageView icon;
        public TextView label;
        public TextView dateText;
    }

    /**
     * Binds a cursor that mixes "DAY" header rows with event rows. Hidden rows, which are day
     * headers with nothing after them and some lost-communication events, get untagged placeholder
     * views.
     */
    public class TimelineAdapter extends CursorAdapter {

        public EventUtils.TodayYesterdayWeek dateFormatter;

        public TimelineAdapter(Context context) {
            super(context, null, 0);
            // Built from the activity; used for all day titles and time ranges in this adapter.
            dateFormatter = new EventUtils.TodayYesterdayWeek(getActivity());
        }

        /**
         * Walks backward row by row, recursing once per earlier row, and returns true if any
         * earlier row is an INACTIVE lost-communication event. Each level steps forward again
         * before returning, so the cursor ends where it started. Example: at position 3 of [DAY,
         * LOST INACTIVE, X, LOST ACTIVE], row 2 fails, row 1 matches and the result is true.
         */
        public boolean isPrecededByLostCommunication(Cursor cursor) {
            if (cursor.moveToPrevious()) {
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String status = cursor.getString(cursor.getColumnIndex("status"));
                if(EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(type) && "INACTIVE".equals(status)){
                    cursor.moveToNext();
                    return true;
                }
                boolean res = isPrecededByLostCommunication(cursor);
                cursor.moveToNext();
                return res;
            }
            // At row 0, moveToPrevious leaves the cursor before the first row, and this step puts
            // it back on row 0.
            cursor.moveToNext();
            return false;
        }

        /**
         * A DAY row is hidden when the next row is also DAY or when it is the last row. An ACTIVE
         * lost-communication row is hidden when an earlier INACTIVE one exists. Example: [DAY,
         * DAY, event] hides only the first DAY. The cursor position is always restored before
         * returning.
         */
        public final boolean isHiddenRow(Cursor cursor) {
            String currentType = cursor.getString(cursor.getColumnIndex("type"));
            if ("DAY".equals(currentType)) {
                boolean nextRowIsAlsoDay = false;
                if (cursor.moveToNext()) {
                    String nextType = cursor.getString(cursor.getColumnIndex("type"));
                    nextRowIsAlsoDay = "DAY".equals(nextType);
                    cursor.moveToPrevious();
                } else {
                    // moveToNext failed past the last row, so this step returns the cursor to the
                    // last row, which is the trailing DAY being tested.
                    cursor.moveToPrevious();
                    return true;
                }
                if (nextRowIsAlsoDay) {
                    return true;
                }
            } else if(EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(currentType)){
                String status = cursor.getString(cursor.getColumnIndex("status"));
                if(status.equals("ACTIVE")) {
                    return isPrecededByLostCommunication(cursor);
                }
            }
            return false;
        }

        /**
         * Type 2 marks hidden rows. Their views are bare placeholders from newView, so they
         * must not be recycled for visible rows. getViewTypeCount must stay at 3 to cover 0, 1 and
         * 2.
         */
        @Override
        public int getItemViewType(int position) {
            // getItem moves the adapter's cursor to this position; isHiddenRow puts it back before
            // returning.
            Cursor cursor = (Cursor) getItem(position);
            String type = cursor.getString(cursor.getColumnIndex("type"));

            if ("DAY".equals(type)) {
                if (isHiddenRow(cursor)) {
                    return 2;
                }
                return 0;
            }
            // Hidden lost-communication rows share type 2 with hidden days, so only placeholders
            // are recycled for them.
            if (EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(type) && isHiddenRow(cursor)) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public void bindView(View view, final Context context, Cursor cursor) {
            // All dates below are shown in the time zone stored in AppPreferences.
            Resources resources = getResources();
            DateTimeZone timeZone = AppPreferences.getTimeZone(context);

            String type = cursor.getString(cursor.getColumnIndex("type"));

            // Every column of the row is read once; the values are not used.
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("status"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("rule_id"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("group_label"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("type"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("label"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("_id"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("channel_id"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("timestamp"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("timestamp_insert"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("timestamp_start"));
            cursor.getPosition();
            cursor.getString(cursor.getColumnIndex("status"));

            if ("DAY".equals(type)) {
                if(isHiddenRow(cursor)){
                    // Hidden day rows have untagged placeholder views, so they must return before
                    // the holder cast.
                    return;
                }
                DayViewHolder holder = (DayViewHolder) view.getTag();

                // The first row of the cursor gets a distinct day icon.
                holder.icon.setImageResource(cursor.isFirst() ? R.drawable.ic_timeline_icon_first_day_24dp : R.drawable.ic_timeline_icon_day_24dp);

                String dayString;
                long time = cursor.getLong(cursor.getColumnIndex("timestamp"));
                DateTime date = new DateTime(time, timeZone);

                Resources res = dateFormatter.context.getResources();
                // Today and yesterday get fixed strings, other days in the formatter's week get
                // the weekday name, and older days get the month and day.
                if (dateFormatter.isToday(date)) {
                    dayString = res.getString(R.string.datetime_today);
                } else if (dateFormatter.isYesterday(date)) {
                    dayString = res.getString(R.string.datetime_yesterday);
                } else {
                    dayString = (dateFormatter.week.contains(date) ? dateFormatter.dayOfWeekFormatter : dateFormatter.monthAndDayTitleFormatter).print(date);
                }

                holder.label.setText(StringUtils.capitalize(dayString));

            } else {
                if(EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(type) && isHiddenRow(cursor)){
                    // Hidden lost-communication rows also have untagged placeholders and stop
                    // here.
                    return;
                }

                EventViewHolder holder = (EventViewHolder) view.getTag();
                // Visibility is restored because a recycled view may carry GONE from an INACTIVE
                // battery row.
                holder.label.setText(cursor.getString(cursor.getColumnIndex("label")));
                holder.label.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.VISIBLE);

                String eventStatus = cursor.getString(cursor.getColumnIndex("status"));

                // Active events start red; a matching group and rule can then turn them gray or
                // yellow. Without a group, lost-communication events stay red, sync-result events
                // turn yellow and all others turn gray.
                if ("ACTIVE".equals(eventStatus)) {
                    holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_red);
                    holder.label.setTextColor(resources.getColor(R.color.status_red));

                    Group group = null;
                    for (int index = 0; index < groups.size(); index++) {
                        // Groups are scanned in order and the first one whose id equals the row's
                        // group_id is used.
                        if (groups.get(index).
                                getGroupId().equals(cursor.
                                getString(cursor.
                                        getColumnIndex("group_id")))) {
                            group = groups.get(index);
                            break;
                        }
                    }
                    if (group != null) {
                        Rule rule = group.findRule(cursor.getString(cursor.getColumnIndex("rule_id")));
                        // A rule id that the group cannot find turns the event gray.
                        if (rule == null) {
                            holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_gray);
                            holder.label.setTextColor(resources.getColor(R.color.medium_grey));
                        } else if (rule.getTrigger().getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT || rule.getTrigger().getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF) {
                            // Searches the group's channels for the first one that holds a rule
                            // with this id and the LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT type, and
                            // takes that channel's voltage-lost rule.
                            String offRuleId = rule.getRuleId();
                            // Voltage lost rule of the channel that holds this off rule
                            String offCutRule = null;
                            for (Channel channel : group.getChannels()) {
                                List<Rule> channelRules = channel.getRules();
                                if (channelRules == null) {
                                    continue;
                                }
                                boolean holdsOffRule = false;
                                // If a channel has several voltage-lost rules the last one wins.
                                // Example: [V1 voltage lost, R off-without-cut, V2 voltage lost]
                                // gives V2.
                                String voltageLostRuleId = null;
                                for (Rule channelRule : channelRules) {
                                    if (Objects.equals(channelRule.getRuleId(), offRuleId)
                                            && channelRule.getTrigger().getType() == TriggerType.LOAD_STATUS_TRIGGER_OFF_WITHOUT_CUT) {
                                        holdsOffRule = true;
                                    } else if (channelRule.getTrigger().getType() == TriggerType.VOLTAGE_LOST_TRIGGER) {
                                        voltageLostRuleId = channelRule.getRuleId();
                                    }
                                }
                                // The search stops at the first channel holding the off rule, even
                                // when that channel has no voltage-lost rule and offCutRule stays
                                // null.
                                if (holdsOffRule) {
                                    offCutRule = voltageLostRuleId;
                                    break;
                                }
                            }
                            if (offCutRule != null) {
                                // Queries the provider for the voltage-lost rule's rows in this
                                // group; any ACTIVE row turns the off event gray, otherwise it
                                // stays red.
                                Cursor ruleCursor = context.getContentResolver().query(EventContract.EventUris.groupRuleUri(offCutRule, group.getGroupId()), null, null, null, null);
                                if (ruleCursor != null) {
                                    while (ruleCursor.moveToNext()) {
                                        String status = ruleCursor.getString(ruleCursor.getColumnIndex("status"));
                                        if ("ACTIVE".equals(status)) {
                                            holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_gray);
                                            holder.label.setTextColor(resources.getColor(R.color.medium_grey));
                                        }
                                    }
                                    ruleCursor.close();
                                }
                            }
                        } else if (rule.getTrigger().getType() == TriggerType.PTA_BATTERY_LOW_TRIGGER) {
                            // A low-battery rule with an ACTIVE row in the provider turns the
                            // event yellow with dark text; otherwise it stays red.
                            Cursor ruleCursor = context.getContentResolver().query(EventContract.EventUris.groupRuleUri(rule.getRuleId(), group.getGroupId()), null, null, null, null);

                            holder.label.setText(cursor.getString(cursor.getColumnIndex("label")));

                            if (ruleCursor != null) {
                                while (ruleCursor.moveToNext()) {
                                    String status = ruleCursor.getString(ruleCursor.getColumnIndex("status"));
                                    if ("ACTIVE".equals(status)) {
                                        holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                        holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                                    }
                                }
                                ruleCursor.close();
                            }
                        } else {
                            // For other triggers only an ORANGE status changes the color, to
                            // yellow; every other status keeps red.
                            RuleStatus status = rule.getTrigger().getStatus();
                            if (status == RuleStatus.ORANGE) {
                                holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                                holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                            }
                        }
                    } else if (EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(type)) {
                        // do nothing
                    } else if (EventType.EXIWAY_SYNC_RESULT_EVENT.toString().equals(type)) {
                        holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                        holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                    } else {
                        holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_gray);
                        holder.label.setTextColor(resources.getColor(R.color.medium_grey));
                    }

                } else if ("INACTIVE".equals(eventStatus)) {
                    // An inactive low-battery event whose rule has a nonzero reminder count
                    // becomes a bare neutral icon with label and date hidden. Without a group,
                    // rule or reminders it is shown green like other inactive events.
                    if (type.equals(EventType.PTA_BATTERY_LOW_EVENT.toString())) {
                        Group group = null;
                        for (int index = 0; index < groups.size(); index++) {
                            if (groups.get(index).
                                    getGroupId().equals(cursor.
                                    getString(cursor.getColumnIndex("group_id")))) {
                                group = groups.get(index);
                                break;
                            }
                        }
                        Rule rule = group != null ? group.findRule(cursor.getString(cursor.getColumnIndex("rule_id"))) : null;
                        if (rule != null && rule.getTrigger().getReminderCount() != 0) {
                            holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_neutral_24dp);
                            holder.dateText.setVisibility(View.GONE);
                            holder.label.setVisibility(View.GONE);
                        } else {
                            holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_green);
                            holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                        }
                    } else if (!type.equals(EventType.PTA_BATTERY_LOW_EVENT.toString())) {
                        holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_green);
                        holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                    }
                } else if (EventType.PTA_BATTERY_LOW_EVENT.toString().equals(type)) {
                    holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_yellow);
                    holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                } else {
                    holder.icon.setBackgroundResource(R.drawable.ic_timeline_icon_event_gray);
                    holder.label.setTextColor(resources.getColor(R.color.text_dark_grey));
                }
                {
                    // timestamp is the event's end time; without timestamp_start only that time is
                    // described.
                    long time = cursor.getLong(cursor.getColumnIndex("timestamp"));

                    DateTime endDate = new DateTime(time, timeZone);

                    if (cursor.isNull(cursor.getColumnIndex("timestamp_start"))) {
                        holder.dateText.setText(
                                EventUtils.describeTime(dateFormatter, endDate)
                        );
                    } else {
                        long startTime = cursor.getLong(cursor.getColumnIndex("timestamp_start"));
                        DateTime startDate = new DateTime(startTime, timeZone);

                        String dateValue;
                        EventUtils.TodayYesterdayWeek dateFormatter = this.dateFormatter;
                        Resources res = dateFormatter.context.getResources();
                        DateTime dtStartDate = startDate;
                        DateTime dtEndDate = endDate;

                        // Order matters: both ends today would also match the same-day branch, so
                        // it is tested first and shows times only. Example: start yesterday 22:00
                        // and end today 01:00 falls to the ends-today branch, which gives a full
                        // start and a bare end time.
                        if (dateFormatter.isToday(dtStartDate) && dateFormatter.isToday(dtEndDate)) {
                            dateValue = res.getString(R.string.datetime_between_and, dateFormatter.timeFormatter.print(dtStartDate), dateFormatter.timeFormatter.print(dtEndDate));
                        } else if (dtStartDate.getYear() == dtEndDate.getYear() && dtStartDate.getDayOfYear() == dtEndDate.getDayOfYear()) {
                            dateValue = res.getString(R.string.datetime_between_and_same_day, EventUtils.describeDay(dateFormatter, dtStartDate), dateFormatter.timeFormatter.print(dtStartDate), dateFormatter.timeFormatter.print(dtEndDate));
                        } else if (dateFormatter.isToday(dtEndDate)) {
                            dateValue = res.getString(R.string.datetime_between_and_today, EventUtils.describeTime(dateFormatter, dtStartDate), dateFormatter.timeFormatter.print(dtEndDate));
                        } else {
                            dateValue = res.getString(R.string.datetime_between_and, EventUtils.describeTime(dateFormatter, dtStartDate), EventUtils.describeTime(dateFormatter, dtEndDate));
                        }
                        holder.dateText.setText(
                                dateValue
                        );
                    }
                }
            }
        }

        /**
         * Hidden rows get an empty View with no tag. This must agree with getItemViewType
         * returning 2 for hidden rows (days and lost-communication), and with the early returns in bindView.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Must pick the same layout as getItemViewType for the row, so recycled views of types
            // 0 and 1 always carry the matching holder.
            String type = cursor.getString(cursor.getColumnIndex("type"));

            View view;
            if ("DAY".equals(type)) {
                if(isHiddenRow(cursor)){
                    return new View(getActivity());
                }
                // Inflated with the list as parent but not attached, so the row gets the list's
                // layout parameters.
                view = getActivity().getLayoutInflater().inflate(R.layout.event_timeline_day_item, parent, false);
                DayViewHolder holder = new DayViewHolder();
                holder.label = (TextView) view.findViewById(R.id.day_label);
                holder.icon = (ImageView) view.findViewById(R.id.day_icon);
                view.setTag(holder);
                return view;
            } else {
                if(EventType.SLIP_COMMUNICATION_LOST_EVENT.toString().equals(type) && isHiddenRow(cursor)){
                    return new View(getActivity());
                }

                view = getActivity().getLayoutInflater().inflate(R.layout.event_timeline_event_item, parent, false);
                EventViewHolder holder = new EventViewHolder();
                holder.label = (TextView) view.findViewById(R.id.event_label);
                holder.dateText = (TextView) view.findViewById(R.id.event_date);
                holder.icon = (ImageView) view.findViewById(R.id.event_icon);
                view.setTag(holder);
            }
            return view;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(alarmReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts matching the alarm service's added-alarm filter reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(alarmReceiver, AlarmNotificationService.addedAlarmFilter());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("filters_list", (Serializable) filters);
    }
}

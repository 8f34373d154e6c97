/*
 * Edits the weekdays and time slots of one scheduling rule taken from the launching intent, then
 * returns the updated scheduling to the caller. onCreateView loads the rule from the scheduling by
 * position, as a new rule, or from saved state, binds its slots to the RecyclerView, and orders
 * and checks the day toggles. TimeSlotEditor and DeleteSlotListener change slots and then call
 * refreshList, which recomputes the overlapping slots and rebinds the rows. canSave checks the
 * slots and days, writes the rule into the scheduling and finishes the activity with it as the
 * result.
 */
package scheduling.rules;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ChannelState;
import com.fenvozo.smartlink.model.scheduling.Scheduling;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleDayEnum;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;

import app.data.AppPreferences;

import app.ui.BaseFragment;
import app.ui.SmartlinkDialogFragment;
import app.ui.TitledDialogBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import views.InflateUtils;

public class SchedulingRulesFragment extends BaseFragment implements SmartlinkDialogFragment {

	public RecyclerView recyclerView;
	public SlotAdapter adapter;
	/**
	 * The rule being edited; canSave rebuilds its days from the toggles before storing it.
	 */
	public SchedulingRule rule;
	public Scheduling scheduling;
	public Channel channel;
	public boolean readOnly = false;
	/**
	 * Result of the slot check in the last canSave call.
	 */
	public boolean valid = true;
	/**
	 * Set when position is -1; canSave then appends the rule instead of replacing one.
	 */
	public boolean creatingNew = false;
	/**
	 * Index of the edited rule in the scheduling's rules, or -1 when a new rule is being created.
	 */
	public int position = -1;
	/**
	 * Slot positions flagged as overlapping by the last refreshList; canSave and row binding both
	 * read it.
	 */
	public List<Integer> overlapIndices;

	/**
	 * Returns false on every path. To pass, every slot must be a valid range and absent from
	 * overlapIndices, and at least one day must be checked; the rule is then stored in the
	 * scheduling and the activity finishes with RESULT_OK and the scheduling under "schedulings".
	 * If a check fails, an error dialog opens instead: one message for bad slots and another when
	 * no day is checked.
	 */
	@Override
	public boolean canSave() {

		boolean validRanges = true;
		int currentindex = 0;
		for (SchedulingRuleEventItem slot : adapter.items) {
			// Once any slot fails, &= keeps the result false; for example, if slots 0 and 1 are
			// valid but 1 is in overlapIndices, the result is false. The int index is boxed, so
			// contains matches the Integer elements.
			validRanges &= slot.isValidRange() && !(overlapIndices.contains(currentindex));
			currentindex++;
		}
		valid = validRanges;

		if (valid) {

			ToggleButton monday = getView().findViewById(R.id.scheduling_rule_monday);
			ToggleButton tuesday = getView().findViewById(R.id.scheduling_rule_tuesday);
			ToggleButton wednesday = getView().findViewById(R.id.scheduling_rule_wednesday);
			ToggleButton thursday = getView().findViewById(R.id.scheduling_rule_thursday);
			ToggleButton friday = getView().findViewById(R.id.scheduling_rule_friday);
			ToggleButton saturday = getView().findViewById(R.id.scheduling_rule_saturday);
			ToggleButton sunday = getView().findViewById(R.id.scheduling_rule_sunday);

			// Days are rebuilt from scratch, so unchecking a toggle removes that day from the
			// rule.
			rule.getDays().clear();
			if (monday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.MONDAY);
			if (tuesday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.TUESDAY);
			if (wednesday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.WEDNESDAY);
			if (thursday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.THURSDAY);
			if (friday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.FRIDAY);
			if (saturday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.SATURDAY);
			if (sunday.isChecked())
				rule.getDays().add(SchedulingRuleDayEnum.SUNDAY);

			if (!rule.getDays().isEmpty()) {
				if (creatingNew) {
					// A scheduling can arrive with no rule list, so one is created before the
					// first add.
					if (this.scheduling.getSchedulingRules() == null) {
						this.scheduling.setSchedulingRules(new ArrayList<SchedulingRule>());
					}

					this.scheduling.getSchedulingRules().add(rule);

				} else {
					// creatingNew is set only when position is -1, so here position holds the
					// index read from the intent, and this overwrites the rule loaded from it.
					this.scheduling.getSchedulingRules().set(position, rule);

				}
				Intent returnIntent = new Intent();
				Bundle b = new Bundle();

				// The whole scheduling, including the added or replaced rule, goes back to the
				// caller under this key.
				returnIntent.putExtra("schedulings", scheduling);

				returnIntent.putExtras(b);

				getActivity().setResult(Activity.RESULT_OK, returnIntent);
				getActivity().finish();
				return false;

			} else {

				TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);
				builder.setTitleResource(R.string.scheduling_error_dialog_title);
				builder.setIconFromAttr(3);

				builder.setMessageResource(R.string.scheduling_error_dialog_missing_day_message);

				builder.setPositiveButton(android.R.string.ok, null);
				builder.build().show();
				return false;

			}
		} else {

			TitledDialogBuilder builder = new TitledDialogBuilder(getActivity(), null, null);
			builder.setTitleResource(R.string.scheduling_error_dialog_title);
			builder.setIconFromAttr(3);

			builder.setMessageResource(R.string.scheduling_error_dialog_message);

			builder.setPositiveButton(android.R.string.ok, null);
			builder.build().show();
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment instance is kept across configuration changes, so its fields survive while
		// the view is rebuilt.
		setRetainInstance(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.scheduling_rules_fragment, container, false);
		// Starts empty so that row binding and canSave can query it before the first refreshList
		// in onStart.
		overlapIndices = new ArrayList<Integer>();
		// retrieve the edited rule and instantiate the SlotAdapter with the
		// rule's list of slots
		scheduling = (Scheduling) getActivity().getIntent().getSerializableExtra("schedulings");
		channel = (Channel) getActivity().getIntent().getSerializableExtra("channel");

		// When true, rows use the fixed active-from start label instead of one built from the
		// channel.
		readOnly = getActivity().getIntent().getBooleanExtra("sdfhuishnfl", false);
		position = getActivity().getIntent().getIntExtra("position", -1);
		// A position selects an existing rule of the scheduling; -1 means a new rule passed in as
		// "schedulingRule".
		if (position != -1) {
			rule = scheduling.getSchedulingRules().get(position);
		} else {
			creatingNew = true;
			rule = (SchedulingRule) getActivity().getIntent().getSerializableExtra("schedulingRule");

		}
		// A rule saved by onSaveInstanceState replaces the one from the intent, so edits made
		// before recreation are kept; this runs before the adapter is built from the rule.
		if (savedInstanceState != null && savedInstanceState.getSerializable("list") != null) {
			rule = (SchedulingRule) savedInstanceState.getSerializable("list");

		}

		recyclerView = root.findViewById(R.id.time_slot_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// The adapter takes the rule's hour slots as its items.
		adapter = new SlotAdapter(rule.getHours());

		RecyclerView.ItemDecoration itemDecoration = new DividerDecoration(getResources());
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setAdapter(adapter);

		ToggleButton monday = root.findViewById(R.id.scheduling_rule_monday);
		ToggleButton tuesday = root.findViewById(R.id.scheduling_rule_tuesday);
		ToggleButton wednesday = root.findViewById(R.id.scheduling_rule_wednesday);
		ToggleButton thursday = root.findViewById(R.id.scheduling_rule_thursday);
		ToggleButton friday = root.findViewById(R.id.scheduling_rule_friday);
		ToggleButton saturday = root.findViewById(R.id.scheduling_rule_saturday);
		ToggleButton sunday = root.findViewById(R.id.scheduling_rule_sunday);
		Calendar c = AppPreferences.getUserCalendar();
		int firstday = c.getFirstDayOfWeek();
		// Calendar numbers Sunday 1, Monday 2 up to Saturday 7; the layout's order is kept when
		// the week starts on Monday.
		if (firstday != 2) {
			// rotate the day buttons so the week starts on the user's first day
			int positioncorrect = (9 - firstday)%7;
			ViewGroup layout = root.findViewById(R.id.scheduling_rule_week);
		   
		    for (int i=0;i<positioncorrect;i++) {
		    	View v = layout.getChildAt(layout.getChildCount()-1);
		    	layout.removeView(v);
		        layout.addView(v, 0);
		    }
			
	
		}
		


		// Colors a day toggle's text by its checked state; it is registered before checkDayButton,
		// so the initial checks recolor too.
		CompoundButton.OnCheckedChangeListener coloringTextOnChecked = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buttonView.setTextColor(getResources().getColor(R.color.text_sl_light));
				} else {
					buttonView.setTextColor(getResources().getColor(R.color.text_dark_grey));
				}
			}
		};
		monday.setOnCheckedChangeListener(coloringTextOnChecked);
		tuesday.setOnCheckedChangeListener(coloringTextOnChecked);
		wednesday.setOnCheckedChangeListener(coloringTextOnChecked);
		thursday.setOnCheckedChangeListener(coloringTextOnChecked);
		friday.setOnCheckedChangeListener(coloringTextOnChecked);
		saturday.setOnCheckedChangeListener(coloringTextOnChecked);
		sunday.setOnCheckedChangeListener(coloringTextOnChecked);

		// Checks the buttons for days already in the rule; the others keep the state the layout
		// gives them.
		checkDayButton(monday, SchedulingRuleDayEnum.MONDAY);
		checkDayButton(tuesday, SchedulingRuleDayEnum.TUESDAY);
		checkDayButton(wednesday, SchedulingRuleDayEnum.WEDNESDAY);
		checkDayButton(thursday, SchedulingRuleDayEnum.THURSDAY);
		checkDayButton(friday, SchedulingRuleDayEnum.FRIDAY);
		checkDayButton(saturday, SchedulingRuleDayEnum.SATURDAY);
		checkDayButton(sunday, SchedulingRuleDayEnum.SUNDAY);

		return root;
	}

	/**
	 * Only ever checks a button; it never unchecks one whose day is missing from the rule.
	 */
	public final void checkDayButton(ToggleButton button, SchedulingRuleDayEnum day) {
		if (rule.getDays().contains(day)) {
			button.setChecked(true);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back under the same key in onCreateView.
		savedInstanceState.putSerializable("list", rule);
		((SchedulingRule) savedInstanceState.getSerializable("list")).getHours().size();
	}

	@Override
	public void onStart() {
		super.onStart();

		getScreenHelper().setScreenName(R.string.screen_scheduling_slots);
		// Computes the overlaps before the list first shows, and again each time the fragment
		// restarts.
		refreshList();
	}

	/**
	 * Called after any slot change: recomputes overlapIndices from the rule's slots and rebinds
	 * every row, so colors, delete controls and bound indices follow.
	 */
	public void refreshList() {
		overlapIndices = Scheduling.findOverlappingIndexes(rule.getHours());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Lists the rule's slots, one row each with start and stop times and a delete control.
	 */
	public class SlotAdapter extends RecyclerView.Adapter {
		/**
		 * The empty default is replaced by the constructor argument.
		 */
		public List<SchedulingRuleEventItem> items = Collections.emptyList();

		public SlotAdapter(List<SchedulingRuleEventItem> items) {
			this.items = items;
		}

		// the fragment this adapter belongs to
		public SchedulingRulesFragment getFragment() {
			return SchedulingRulesFragment.this;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public class SlotViewHolder extends RecyclerView.ViewHolder {
			public TextView startView;
			public TextView stopView;
			public TextView startLabel;
			public TextView stopLabel;
			public TextView deleteView;
			/**
			 * Created anew on every bind; holds the slot's validity and the views that its pickers
			 * update.
			 */
			public TimeSlotEditor controller;

			public SlotViewHolder(View itemView) {
				super(itemView);
			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// The start label is fixed when the row is created: a read-only text, or a from-label
			// naming the channel's default on label or its CLOSE state label.
			View row = InflateUtils.inflate(parent, R.layout.scheduling_rules_list_item, parent, false);
			SlotViewHolder holder = new SlotViewHolder(row);
			holder.startView = row.findViewById(R.id.scheduling_rule_time_slot_start);
			holder.startLabel = row.findViewById(R.id.scheduling_rule_time_slot_start_label);
			holder.stopView = row.findViewById(R.id.scheduling_rule_time_slot_stop);
			holder.stopLabel = row.findViewById(R.id.scheduling_rule_time_slot_stop_label);
			holder.deleteView = row.findViewById(R.id.scheduling_rule_time_slot_delete);
			String startComment;
			if (readOnly) {
				startComment = parent.getContext().getString(R.string.rule_scheduling_active_from);
			} else {
				String cmpState = channel.hasDefaultLabel() ? channel.getDefaultLabelOn()
						: parent.getContext().getString(ChannelState.CLOSE.getLabelIdFor(channel));
				startComment = parent.getContext().getString(R.string.scheduling_rule_from_label_dyn, cmpState);
			}
			holder.startLabel.setText(startComment);
			return holder;
		}

		/**
		 * Applies one color to the start and stop times and their labels.
		 */
		public final void setTimeColor(SlotViewHolder holder, int color) {
			holder.startView.setTextColor(getActivity().getResources().getColor(color));
			holder.startLabel.setTextColor(getActivity().getResources().getColor(color));
			holder.stopView.setTextColor(getActivity().getResources().getColor(color));
			holder.stopLabel.setTextColor(getActivity().getResources().getColor(color));
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			SlotViewHolder slotViewHolder = (SlotViewHolder) holder;
			// A fresh editor per bind records whether the slot's range is valid at this moment.
			slotViewHolder.controller = new TimeSlotEditor(items.get(position), getActivity(),
					SchedulingRulesFragment.this);
			DateTimeFormatter time = DateTimeFormat.forPattern(getActivity()
					.getString(R.string.datetime_format_scheduling_time));
			// Shown when the slot has no start time set.
			String startTime = "--:--";
			if (items.get(position).hasOnTime()) {
				startTime = time.print(new LocalTime(items.get(position).getOnHour(), items.get(position).getOnMinute()));
			}
			String stopTime = "--:--";
			if (items.get(position).hasOffTime()) {
				stopTime = time.print(new LocalTime(items.get(position).getOffHour(), items.get(position).getOffMinute()));
			}
			slotViewHolder.startView.setText(startTime);
			// The slot is tagged on both views; the picker callback reads the slot to edit from
			// the tag.
			slotViewHolder.startView.setTag(items.get(position));
			slotViewHolder.stopView.setText(stopTime);
			slotViewHolder.stopView.setTag(items.get(position));

			// each time view opens a picker for its own end of the slot
			TimeSlotEditor controller = slotViewHolder.controller;
			TextView startView = slotViewHolder.startView;
			TextView stopView = slotViewHolder.stopView;
			startView.setOnClickListener(controller.new TimeSlotClickListener(true));
			stopView.setOnClickListener(controller.new TimeSlotClickListener(false));
			// The editor's listeners read these views' tags, so the views are handed over during
			// the same bind.
			controller.startView = startView;
			controller.stopView = stopView;

			boolean isValidRange = slotViewHolder.controller.enabled;
			// Dark when the slot neither overlaps nor has an invalid range, or when it is
			// incomplete; red otherwise. An incomplete slot stays dark even if flagged, while a
			// complete slot at an index in overlapIndices turns red.
			setTimeColor(slotViewHolder, (!overlapIndices.contains(Integer.valueOf(position)) && isValidRange)
					|| !items.get(position).isComplete() ? R.color.text_dark : R.color.status_red);

			// The delete control appears only with two or more slots, so it cannot remove the last
			// one; the listener keeps the row's position from this bind.
			if (rule.getHours().size() > 1) {
				slotViewHolder.deleteView.setText("X");
				slotViewHolder.deleteView.setOnClickListener(new DeleteSlotListener(this, position));
			} else {
				slotViewHolder.deleteView.setText("");
				slotViewHolder.deleteView.setOnClickListener(null);
			}

		}
	}

	/**
	 * Draws a divider under each visible row, across the list's width minus its side padding.
	 */
	public class DividerDecoration extends RecyclerView.ItemDecoration {

		public Drawable divider;

		public DividerDecoration(Resources resources) {
			divider = resources.getDrawable(R.drawable.scheduling_list_divider);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// Starts below the row's bottom margin and is as tall as the drawable's intrinsic
				// height.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

}

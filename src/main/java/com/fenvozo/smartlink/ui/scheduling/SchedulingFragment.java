/*
 * Shows and edits a list of scheduling rules in one of two modes. In the group mode, the rules are
 * loaded from and saved to the server. In the creating mode there is no "group" extra, and the
 * rule list comes from the host activity and is handed back to it. onCreateView picks the mode and
 * builds the list, and onStart loads or reuses the Scheduling. refreshUi pushes the Scheduling
 * into the switch and RulesAdapter, and canSave checks each weekday for overlapping hours before
 * returning the rules or sending a request. The shared scheduling field is also changed by the row
 * listeners and by onActivityResult.
 */
package com.fenvozo.smartlink.ui.scheduling;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.scheduling.Scheduling;
import com.fenvozo.smartlink.model.scheduling.SchedulingRule;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleDayEnum;
import com.fenvozo.smartlink.model.scheduling.SchedulingRuleEventItem;
import com.fenvozo.smartlink.network.dwh.api.SchedulingApi;

import app.api.ApiCallback;
import app.data.AppPreferences;
import com.octo.android.robospice.persistence.exception.SpiceException;
import views.InflateUtils;
import com.octo.android.robospice.request.CachedSpiceRequest;
import strings.StringUtils;
import app.ui.BaseFragment;
import app.ui.ProgressDialogHelper;
import app.ui.SmartlinkDialogFragment;
import app.ui.TitledDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SchedulingFragment
        extends BaseFragment implements SmartlinkDialogFragment {

    /**
     * Static, so it is shared by every instance; it is recomputed in onCreateView and read by
     * RulesAdapter and RuleMenuClickListener.
     */
    public static boolean editable;

    /**
     * Stays null in creating mode; every use of group sits on a path reached only when creating is
     * false or a "group" extra was read.
     */
    public Group group;
    public Scheduling scheduling;
    public boolean creating = false;
    /**
     * Built only in group mode and executed by onStart when no scheduling is available yet.
     */
    public SchedulingApi.GetSchedulingRequest fetchRequest;
    public RulesAdapter rulesAdapter;
    public  SwitchCompat enableSwitch;
    public DividerDecoration divider;
    public View tooManyRulesView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one EditRuleClickListener passes to startActivityForResult. The
        // edit screen returns the whole updated Scheduling under "schedulings", which replaces the
        // field.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            scheduling = (Scheduling) data.getSerializableExtra("schedulings");
            refreshUi(scheduling);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getActivity().getIntent().getExtras();
        // A missing "group" extra selects creating mode. The starting rules are read from the
        // "sqdhuiqfh" extra into a fresh Scheduling, so onStart finds it non-null and never
        // fetches.
        if (!extras.containsKey("group")) {
            creating = true;
            scheduling = new Scheduling();
            scheduling.setSchedulingRules((List<SchedulingRule>) extras.getSerializable("sqdhuiqfh"));
        } else {
            group = (Group) extras.getSerializable("group");
            fetchRequest = new SchedulingApi.GetSchedulingRequest(group.getGroupId());
        }

        View view = inflater.inflate(R.layout.scheduling_fragment, container, false);

        tooManyRulesView = view.findViewById(R.id.scheduling_too_many_rules);

        enableSwitch = view.findViewById(R.id.scheduling_disable);
        // The enable switch block is hidden in creating mode because there is no server-side
        // scheduling whose enabled flag could be saved.
        view.findViewById(R.id.scheduling_disable_block).setVisibility(creating ? View.GONE : View.VISIBLE);
        // A scheduling saved by onSaveInstanceState takes precedence over the one built from the
        // extras, so edits survive recreation and onStart skips the fetch.
        if (savedInstanceState != null && savedInstanceState.getSerializable("list") != null) {
            scheduling = (Scheduling) savedInstanceState.getSerializable("list");
        }
        divider = new DividerDecoration(getResources());
        RecyclerView rulesView = view.findViewById(R.id.scheduling_rules_list);
        rulesView.setLayoutManager(new LinearLayoutManager(getActivity()));
        rulesView.addItemDecoration(divider);
        rulesView.setAdapter(rulesAdapter = new RulesAdapter());
        // Editing is allowed in creating mode or when every channel of the group is ready, and in
        // both cases only while the preferences report no backend issue.
        editable = (group == null || group.allChannelsReady()) && !AppPreferences.hasBackendIssue(getActivity());

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved under the same "list" key that onCreateView reads back.
        savedInstanceState.putSerializable("list", scheduling);
    }

    @Override
    public void onStart() {
        super.onStart();
        getAnalytics().trackScreen(R.string.screen_scheduling);
        showProgress(true);
        // Only group mode without saved state reaches the fetch. The request is wrapped with a
        // null cache key and 0 cache duration.
        if (scheduling == null) {
            getRequestExecutor().execute(new CachedSpiceRequest<>(fetchRequest, null, 0L),
                    new ApiCallback(getActivity()) {
                        @Override
                        public void onSuccess(Object result) {
                            Scheduling scheduling = (Scheduling) result;
                            // A null result is treated as a group without scheduling yet. A new
                            // empty Scheduling is used, and because its getId() is checked in
                            // canSave, that path later issues a create request.
                            if (scheduling == null) {
                                SchedulingFragment.this.scheduling = new Scheduling();
                            } else {
                                SchedulingFragment.this.scheduling = scheduling;
                            }
                            refreshUi(SchedulingFragment.this.scheduling);
                            showProgress(false);
                            setupRulesList();
                        }

                        @Override
                        public void onError(SpiceException error) {
                            // On failure, scheduling stays null and the list is never set up, so a
                            // later canSave shows the save failure toast.
                            showProgress(false);
                        }
                    });
        } else {
            refreshUi(scheduling);
            showProgress(false);
            setupRulesList();
        }
    }

    @Override
    public boolean canSave() {

        // Reached when the fetch in onStart failed or has not answered yet.
        if (scheduling == null) {
            Toast.makeText(getActivity(), R.string.scheduling_save_failure, Toast.LENGTH_SHORT).show();
            return false;
        }
        List<SchedulingRule> rules = scheduling.getSchedulingRules();
        List<SchedulingRuleDayEnum> days = new ArrayList<>();
        days.add(SchedulingRuleDayEnum.MONDAY);
        days.add(SchedulingRuleDayEnum.TUESDAY);
        days.add(SchedulingRuleDayEnum.WEDNESDAY);
        days.add(SchedulingRuleDayEnum.THURSDAY);
        days.add(SchedulingRuleDayEnum.FRIDAY);
        days.add(SchedulingRuleDayEnum.SATURDAY);
        days.add(SchedulingRuleDayEnum.SUNDAY);
        // Collects the index of each weekday, from 0 for MONDAY to 6 for SUNDAY, whose pooled
        // hours overlap. Only the size of this list is used afterwards.
        ArrayList<Integer> errors = new ArrayList<>();
        int i = 0;
        for (SchedulingRuleDayEnum day : days) {
            List<SchedulingRuleEventItem> items = new ArrayList<>();
            // With no rule list, the check runs against a single full-week rule held in the local
            // variable only; scheduling itself is left unchanged.
            if (rules == null) {
                rules = new ArrayList<>();
                rules.add(SchedulingRule.createFullWeekRule());
            }
            // Hours from every rule that covers the day are pooled. For example, two rules that
            // both include TUESDAY put all their hour items into one list, so overlaps between
            // different rules on that day are caught.
            for (SchedulingRule rule : rules) {
                if (rule.getDays().contains(day)) {
                    items.addAll(rule.getHours());
                }
            }

            if (!errors.contains(i)) {
                if (Scheduling.findOverlappingIndexes(items).size() > 0) {
                    errors.add(i);
                }
            }
            ++i;
        }
        // Any overlapping day blocks saving with one generic dialog and the method falls through
        // to return false.
        if (errors.size() > 0) {
            TitledDialogBuilder dialog = new TitledDialogBuilder(getActivity(), null, null);
            dialog.setTitleResource(R.string.scheduling_error_dialog_title);
            dialog.setIconFromAttr(3);
            dialog.setMessageResource(R.string.scheduling_error_dialog_concurrent_days);
            dialog.setPositiveButton(android.R.string.ok, null);
            dialog.build().show();
        } else {
            // In creating mode the rules go back to the host activity, which must implement
            // RulesChangedListener, and only this path returns true.
            if (creating) {
                ((RulesChangedListener) getActivity()).onRulesUpdated(scheduling.getSchedulingRules());
                return true;
            } else {
                final AlertDialog progressDialog = ProgressDialogHelper.showProgressDialog(getActivity());
                // Copies the switch state into the scheduling before sending, in addition to
                // CheckedChangeListener doing so on each toggle.
                scheduling.setEnabled(enableSwitch.isChecked());
                // An empty id means the server has no scheduling for this group yet, so a create
                // request is sent; otherwise the existing one is saved by id.
                if (scheduling.getId().isEmpty()) {
                    scheduling.setGroupId(group.getGroupId());
                    getAnalytics().track(R.string.event_category_scheduling, R.string.event_action_scheduling_create);
                    SchedulingApi.CreateSchedulingRequest request = new SchedulingApi.CreateSchedulingRequest(group.getGroupId(), scheduling);
                    getRequestExecutor().execute(new CachedSpiceRequest<>(request, null, 0L),
                            new ApiCallback(getActivity()) {
                                @Override
                                public void onSuccess(Object result) {
                                    Scheduling scheduling = (Scheduling) result;
                                    // The server response replaces the local scheduling before the
                                    // checks, so refreshUi can show the too-many-rules banner when
                                    // isRequestInvalid is set.
                                    SchedulingFragment.this.scheduling = scheduling;
                                    refreshUi(SchedulingFragment.this.scheduling);
                                    if (scheduling.isRequestInvalid()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure_too_much_rules, Toast.LENGTH_SHORT).show();
                                    } else if (scheduling.hasInternalCloudError()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure, Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog.dismiss();
                                        // Only a response that is neither invalid nor an internal
                                        // cloud error closes the screen; the other two outcomes
                                        // keep it open with a toast.
                                        SchedulingFragment.this.getActivity().finish();
                                        return;
                                    }
                                }

                                @Override
                                public void onError(SpiceException error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    // Same response handling as the create branch, but the update is addressed by
                    // both group id and scheduling id.
                    SchedulingApi.SaveSchedulingRequest request = new SchedulingApi.SaveSchedulingRequest(group.getGroupId(),
                            scheduling.getId(), scheduling);
                    getRequestExecutor().execute(new CachedSpiceRequest<>(request, null, 0L),
                            new ApiCallback(getActivity()) {
                                @Override
                                public void onSuccess(Object result) {
                                    Scheduling scheduling = (Scheduling) result;
                                    SchedulingFragment.this.scheduling = scheduling;
                                    refreshUi(SchedulingFragment.this.scheduling);
                                    if (scheduling.isRequestInvalid()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure_too_much_rules, Toast.LENGTH_SHORT).show();
                                    } else if (scheduling.hasInternalCloudError()) {
                                        progressDialog.dismiss();
                                        Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure, Toast.LENGTH_SHORT).show();
                                    } else {
                                        progressDialog.dismiss();
                                        SchedulingFragment.this.getActivity().finish();
                                        return;
                                    }
                                }

                                @Override
                                public void onError(SpiceException error) {
                                    progressDialog.dismiss();
                                    Toast.makeText(SchedulingFragment.this.getActivity(), R.string.scheduling_save_failure, Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }

        }
        // Group mode always returns false here, even when a request was started; the activity
        // finish happens asynchronously in the success callback.
        return false;
    }

    public final void refreshUi(Scheduling scheduling) {
        // The switch and adapter are left untouched when the given scheduling or its rule list is
        // null.
        if (scheduling != null && scheduling.getSchedulingRules() != null) {
            enableSwitch.setChecked(scheduling.isEnabled());
            rulesAdapter.rules = scheduling.getSchedulingRules();
            rulesAdapter.notifyDataSetChanged();
        }
        // Reads the field rather than the parameter, so the banner follows whatever scheduling the
        // fragment currently holds.
        tooManyRulesView.setVisibility(this.scheduling != null && this.scheduling.isRequestInvalid() ? View.VISIBLE : View.GONE);
    }

    /**
     * Called only after the first refreshUi in onStart. The switch listener is attached after
     * refreshUi has set the switch, so that initial setChecked does not write into the scheduling.
     */
    public final void setupRulesList() {
        getActivity().findViewById(R.id.scheduling_rules_list)
                .setVisibility(View.VISIBLE);
        final CheckedChangeListener changeListener = new CheckedChangeListener();
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setOnCheckedChangeListener(changeListener);
    }

    /**
     * Looks the bar up through the activity, so the fragment view must already be attached to the
     * activity.
     */
    public final void showProgress(boolean visible) {
        ProgressBar progressBar = getActivity().findViewById(R.id.scheduling_rules_list_progressbar);
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public class CheckedChangeListener
            implements SwitchCompat.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Keeps the model's enabled flag in step with the switch so it is sent by canSave and
            // saved in instance state.
            scheduling.setEnabled(isChecked);
        }
    }

    /**
     * Draws a divider below each rule of the list, but nothing when the list only shows
     * its "empty list message".
     */
    public class DividerDecoration extends RecyclerView.ItemDecoration {

        public Drawable dividerDrawable;

        public DividerDecoration(Resources resources) {
            dividerDrawable = resources.getDrawable(R.drawable.scheduling_list_divider);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();

            final int childCount = parent.getChildCount();
            RecyclerView.Adapter adapter = parent.getAdapter();
            // View type 0 at position 0 means the adapter is showing only its empty placeholder
            // row.
            if (adapter.getItemViewType(0) == 0) {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each divider starts under the child's bottom margin and is as tall as the
                // drawable. For example, a child bottom of 200 px with an 8 px margin and a 2 px
                // drawable gives bounds from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerDrawable.getIntrinsicHeight();

                dividerDrawable.setBounds(left, top, right, bottom);
                dividerDrawable.draw(canvas);
            }
        }

    }

    /**
     * Manages the rules list
     */
    public class RulesAdapter extends RecyclerView.Adapter {

        // Enclosing fragment, used by the rule click listeners.
        public final SchedulingFragment fragment = SchedulingFragment.this;

        /**
         * Starts empty, so the list shows the placeholder until refreshUi assigns the scheduling's
         * rules.
         */
        public List<SchedulingRule> rules = Collections.emptyList();

        @Override
        public int getItemViewType(int position) {
            // Both getItemViewType and getItemCount depend only on emptiness. No rules gives one
            // placeholder row of type 0; otherwise every row is type 1.
            return rules.isEmpty() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RuleViewHolder holder = null;
            switch (viewType) {
                case 0:
                    View emptyView = InflateUtils.inflate(parent, R.layout.scheduling_list_empty_list_item, parent, false);
                    // The enabled state is fixed from the static editable flag when the view is
                    // created, not when it is bound.
                    emptyView.setEnabled(editable);
                    if (creating) {
                        ((TextView) emptyView.findViewById(R.id.scheduling_help_message)).setText(R.string.rule_empty_scheduling_message);
                    } else {
                        ((TextView) emptyView.findViewById(R.id.scheduling_help_message)).setText(R.string.scheduling_help_message);
                    }
                    // Placeholder holders get none of the child views, which is why
                    // onBindViewHolder skips binding when the list is empty.
                    holder = new RuleViewHolder(emptyView);
                    break;
                case 1:
                    View itemView = InflateUtils.inflate(parent, R.layout.scheduling_list_item, parent, false);
                    itemView.setEnabled(editable);
                    holder = new RuleViewHolder(itemView);
                    holder.dayLabel = itemView.findViewById(R.id.scheduling_item_list_days);
                    holder.dayItemView = itemView.findViewById(R.id.scheduling_rules_day_item);
                    holder.menuButton = itemView.findViewById(R.id.scheduling_menu_item);
                    holder.rulesWidget = itemView.findViewById(R.id.scheduling_rules_widget);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RuleViewHolder ruleViewHolder = (RuleViewHolder) holder;
            if (!rules.isEmpty()) {
                // New click listeners are created on every bind so they carry the current position
                // and rule.
                final SchedulingRule schedulingRule = rules.get(position);
                ruleViewHolder.bind(schedulingRule);
                EditRuleClickListener editRuleClickListener = new EditRuleClickListener(this, position, schedulingRule);
                ruleViewHolder.dayItemView.setOnClickListener(editRuleClickListener);
                ruleViewHolder.rulesWidget.setOnClickListener(editRuleClickListener);
                ruleViewHolder.menuButton.setEnabled(editable);
                ruleViewHolder.menuButton.setOnClickListener(new RuleMenuClickListener(this, schedulingRule, position));
            }
        }

        @Override
        public int getItemCount() {
            return rules.isEmpty() ? 1 : rules.size();
        }

        public class RuleViewHolder extends RecyclerView.ViewHolder {

            public ViewGroup dayItemView;
            public ImageView menuButton;
            public SchedulingRuleView rulesWidget;
            public TextView dayLabel;

            public RuleViewHolder(View itemView) {
                super(itemView);
            }

            public void bind(final SchedulingRule rule) {
                final StringBuilder days = new StringBuilder();
                // Rule types: 0 other, 1 every day, 2 weekdays, 3 weekends
                switch (rule.getType(getActivity())) {
                    case 1:
                        days.append(StringUtils.normalize(getResources().getString(R.string.scheduling_everyday)));
                        break;
                    case 3:
                        days.append(StringUtils.normalize(getResources().getString(R.string.scheduling_weekends)));
                        break;
                    case 2:
                        days.append(StringUtils.normalize(getResources().getString(R.string.scheduling_weekdays)));
                        break;
                    case 0:
                        // Days are joined in the iteration order of getDays() with ", " between
                        // labels. For example, MONDAY and THURSDAY give their two labels separated
                        // by a comma and a space. Individual day labels are not passed through
                        // StringUtils.normalize, unlike the named groups above.
                        if (rule.getDays().size() > 1) {
                            boolean first = true;
                            for (SchedulingRuleDayEnum day : rule.getDays()) {
                                if (first) {
                                    first = false;
                                    days.append(getResources().getString(day.getLabelId()));
                                } else {
                                    days.append(", ").append(getResources().getString(day.getLabelId()));
                                }
                            }
                        } else {
                            days.append(getResources().getString(rule.getDays().first().getLabelId()));
                        }
                        break;
                }

                dayLabel.setText(days.toString());
                // The widget draws the hour ranges of this one rule.
                rulesWidget.setSchedulingRules(rule.getHours());
            }
        }
    }

    /**
     * In creating mode the host activity must implement this, because canSave casts getActivity()
     * to it to deliver the validated rules.
     */
    public interface RulesChangedListener {
        void onRulesUpdated(List<SchedulingRule> rules);
    }
}

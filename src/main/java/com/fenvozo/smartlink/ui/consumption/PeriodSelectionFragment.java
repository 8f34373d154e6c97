/*
 * Hosts a tabbed pager for choosing a consumption period, with day, week, month and year selection
 * fragments as its pages. Subclasses supply the argument bundle through getPeriodArguments, and
 * onCreateView reads the mode and starting period from it. It then builds PeriodPagerAdapter,
 * which copies that bundle into every page it creates. When the group has a stored comparison
 * period, only the page for the selected period's family is shown and the tabs are hidden.
 * Otherwise all four tabs appear and the one matching that family opens, and the adapter records
 * the visible page in currentFragment for subclasses to read.
 */
package com.fenvozo.smartlink.ui.consumption;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentActivity;
import app.ui.BaseFragment;
import app.ui.SmartlinkDialogFragment;
import app.data.AppPreferences;

import com.google.android.material.tabs.TabLayout;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.consumption.ConsumptionPeriod;
import com.fenvozo.smartlink.model.consumption.SelectionType;
import com.fenvozo.smartlink.model.group.Group;

public abstract class PeriodSelectionFragment extends BaseFragment implements SmartlinkDialogFragment {

    /**
     * Bundle keys shared with the page fragments and with ReferencePeriodFragment's result intent:
     * ARGS_GROUP holds a Group, ARGS_CONSUMPTION_MODE a ConsumptionMode and ARGS_PERIOD a
     * ConsumptionPeriod.
     */
    public static final String ARGS_GROUP = "ljhqkknvqjkfdf";
    public static final String ARGS_CONSUMPTION_MODE = "aerhvnoqdnfvo";
    public static final String ARGS_PERIOD = "azdfjabifaznr";

    /**
     * Tells the pages where the starting period comes from: REFERENCE reads it from ARGS_PERIOD,
     * the other modes read the period stored for the group.
     */
    public static enum ConsumptionMode {
        CONSUMPTION,
        REFERENCE,
        COMPARISON
    }

    public ViewPager pager;
    public PeriodSelectionFragment.PeriodPagerAdapter adapter;

    /**
     * Chooses between the single-page layout and the four-tab layout; it is recomputed on every
     * onCreateView.
     */
    public boolean hasComparison = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consumption_select_period_fragment, container, false);

        Bundle arguments = getPeriodArguments();
        // True only when ARGS_GROUP is present and the group's stored comparison period is not of
        // type NONE, so a bundle without a group never counts as comparison.
        hasComparison = arguments.containsKey(ARGS_GROUP) && AppPreferences.getComparisonPeriod(getActivity(),
                ((Group) arguments.get(ARGS_GROUP)).getGroupId()).getSelectionType() != SelectionType.NONE;

        ConsumptionPeriod selectedPeriod;
        ConsumptionMode mode = (ConsumptionMode)arguments.get(ARGS_CONSUMPTION_MODE);
        if(mode == ConsumptionMode.REFERENCE) {
            selectedPeriod = (ConsumptionPeriod) arguments.get(ARGS_PERIOD);
        }
        else {
            // Non-REFERENCE modes need ARGS_GROUP in the bundle; the starting period is the one
            // saved for that group.
            final String currentGroupId = ((Group) arguments.get(ARGS_GROUP)).getGroupId();
            selectedPeriod = AppPreferences.getConsumptionPeriod(getActivity(), currentGroupId);
        }

        pager = (ViewPager)view.findViewById(R.id.pager);
        // Passing a real family locks the adapter to a single page of that family, while NONE
        // gives the four-page layout.
        adapter = new PeriodSelectionFragment.PeriodPagerAdapter(
                getChildFragmentManager(), getActivity(), arguments, hasComparison ? selectedPeriod.getSelectionType().getFamily() : SelectionType.SelectionFamily.NONE);
        pager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        // A single page would show only one tab title, so the tabs are hidden in that case.
        tabLayout.setVisibility(hasComparison ? View.GONE : View.VISIBLE);

        // Page indices follow the adapter's NONE order of day, week, month, year. For example, a
        // period whose type is in the MONTH family opens page 2, and a family not listed leaves
        // the pager on page 0.
        if(!hasComparison) {
            switch(selectedPeriod.getSelectionType().getFamily()) {
                case DAY:
                    pager.setCurrentItem(0);
                    break;
                case WEEK:
                    pager.setCurrentItem(1);
                    break;
                case MONTH:
                    pager.setCurrentItem(2);
                    break;
                case YEAR:
                    pager.setCurrentItem(3);
                    break;
            }
        } else {
            // COMPARISON
            pager.setCurrentItem(0);
        }

        return view;
    }

    /**
     * Bundle handed to the pager and copied to each page; it must hold ARGS_CONSUMPTION_MODE, plus
     * ARGS_PERIOD for REFERENCE or ARGS_GROUP otherwise.
     */
    public abstract Bundle getPeriodArguments();

    /**
     * Builds the pages: with family NONE the position picks the page, and with any other family
     * every position gives that family's fragment while the count is 1.
     */
    public static class PeriodPagerAdapter extends FragmentPagerAdapter {

        /**
         * Application context taken from the passed context, used only to resolve tab title
         * strings.
         */
        public Context appContext;
        /**
         * Page last reported by setPrimaryItem; it is null until the pager first sets a primary
         * item.
         */
        public Fragment currentFragment;
        public Bundle arguments;
        public SelectionType.SelectionFamily family;

        public PeriodPagerAdapter(FragmentManager childFm, Context context, Bundle args,
                                  SelectionType.SelectionFamily family) {
            super(childFm);
            appContext = context.getApplicationContext();
            arguments = args;
            this.family = family;

        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own copy of arguments, so a page that changes its bundle does not
            // affect the others. FragmentPagerAdapter calls this only when the child manager holds
            // no fragment for the position yet.
            Fragment fragment;
            Bundle args;
            switch(family) {
                case DAY:
                    args = new Bundle(arguments);
                    fragment = new SelectDayPeriodFragment();
                    fragment.setArguments(args);
                    break;
                case WEEK:
                    args = new Bundle(arguments);
                    fragment = new ConsumptionWeekFragment();
                    fragment.setArguments(args);
                    break;
                case MONTH:
                    args = new Bundle(arguments);
                    fragment = new SelectPeriodMonthFragment();
                    fragment.setArguments(args);
                    break;
                case YEAR:
                    args = new Bundle(arguments);
                    fragment = new YearPeriodFragment();
                    fragment.setArguments(args);
                    break;
                default:
                    // Position 3 and anything above it fall through to the year page.
                    switch (position) {
                        case 0: {
                            args = new Bundle(arguments);
                            fragment = new SelectDayPeriodFragment();
                            fragment.setArguments(args);
                        }
                        break;
                        case 1:
                            args = new Bundle(arguments);
                            fragment = new ConsumptionWeekFragment();
                            fragment.setArguments(args);
                            break;
                        case 2:
                            args = new Bundle(arguments);
                            fragment = new SelectPeriodMonthFragment();
                            fragment.setArguments(args);
                            break;
                        default:
                            args = new Bundle(arguments);
                            fragment = new YearPeriodFragment();
                            fragment.setArguments(args);
                            break;
                    }
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Four pages in the tabbed layout, one when the adapter is locked to a family.
            return family == SelectionType.SelectionFamily.NONE ? 4 : 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch(family) {
                case DAY:
                    return appContext.getString(R.string.consumption_select_tab_day);
                case WEEK:
                    return appContext.getString(R.string.consumption_select_tab_week);
                case MONTH:
                    return appContext.getString(R.string.consumption_select_tab_month);
                case YEAR:
                    return appContext.getString(R.string.consumption_select_tab_year);
                default:
                    // Uses the same position order as getItem, so each tab title matches its page.
                    switch (position) {
                        case 0:
                            return appContext.getString(R.string.consumption_select_tab_day);
                        case 1:
                            return appContext.getString(R.string.consumption_select_tab_week);
                        case 2:
                            return appContext.getString(R.string.consumption_select_tab_month);
                    }
                    return appContext.getString(R.string.consumption_select_tab_year);
            }

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Kept so a subclass can read the visible page as a PeriodSelector when saving.
            currentFragment = (Fragment) object;
        }
    }

}

package com.fenvozo.smartlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import ui.controls.LayoutState;
import views.ScheduleViews;

/**
 * Help panel of the sensor replacement wizard, under the step shown by MelsaToActivity: a text and
 * four help buttons, laid out by the current {@link LayoutState}.
 */
public class FragmentHelp extends Fragment {
    public ScheduleViews helpLayout;
    public LayoutState helpState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here: the fragment manager adds the view.
        View view = inflater.inflate(R.layout.replace_sensor_help, container, false);
        helpLayout = new ScheduleViews(view);
        // The state needs the views, so both fields stay null until onCreateView has run.
        helpState = new LayoutState(helpLayout);
        return view;
    }
}

/*
 * Opens a dialog with an hour picker (0 to 23) that replaces one entry in the temperature report
 * fragment's hour list. The listener holds the view holder and the index of the hour being edited.
 * On OK, a value already present at another index is rejected with a toast and the dialog stays
 * open. Otherwise the value is written as a string at that index, the hours adapter is refreshed,
 * the dialog closes and the fragment updates its validate button. Cancel only closes the dialog.
 */
package com.fenvozo.smartlink.ui.reports;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvozo.smartlink.R;

public class HourPickerClickListener implements View.OnClickListener {

    public final TempReportCreateFragment.HourViewHolder fragmentListener;
    public final int hourIndex;


    public HourPickerClickListener(TempReportCreateFragment.HourViewHolder fragmentListener, int hourIndex) {
        this.fragmentListener = fragmentListener;
        this.hourIndex = hourIndex;
    }

    @Override
    public void onClick(View v) {

        final Dialog dialog = new Dialog(fragmentListener.fragment.getActivity());
        dialog.setContentView(R.layout.dialog_hour_picker);

        final TextView validate = dialog.findViewById(R.id.dialog_hour_picker_ok);
        final TextView cancel = dialog.findViewById(R.id.dialog_hour_picker_annuler);
        final NumberPicker hourPicker = dialog.findViewById(R.id.dialog_hour_picker);

        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        // Without wrapping, scrolling stops at 0 and 23 instead of cycling round.
        hourPicker.setWrapSelectorWheel(false);

        validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean hourExists = false;
                for (int i = 0; i < fragmentListener.fragment.hours.size(); i++) {
                    // Compares strings, so a picked 7 matches only an entry stored as "7". The
                    // edited index is skipped, so keeping the same hour is allowed.
                    if ((i != hourIndex) && (fragmentListener.fragment.hours.get(i).equals(String.valueOf(hourPicker.getValue())))) {
                        hourExists = true;
                        Toast.makeText(fragmentListener.fragment.getActivity(), fragmentListener.fragment.getResources().getString(R.string.temperature_export_hour_already_exist), Toast.LENGTH_SHORT).show();
                    }
                }

                // Nothing changes when a duplicate was found, so the user can pick another hour in
                // the same dialog.
                if (!hourExists) {
                    fragmentListener.fragment.hours.set(hourIndex, String.valueOf(hourPicker.getValue()));
                    fragmentListener.fragment.hoursAdapter.notifyDataSetChanged();
                    dialog.dismiss();
                    fragmentListener.fragment.updateValidateButton();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}

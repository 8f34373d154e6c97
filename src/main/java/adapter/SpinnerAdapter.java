/*
 * Lets ArrayAdapter build or recycle each row, then overwrites the row's text with the item's
 * resId string, for both the closed spinner and its dropdown.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvozo.smartlink.model.user.UserInfoEnum;

import java.util.List;

/**
 * Spinner adapter of profile values, showing each one's label (its resId) in the row's text view.
 */
public class SpinnerAdapter<T extends UserInfoEnum> extends ArrayAdapter<T> {

    public SpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return label(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return label(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The resource layout's root must be a TextView and resId a string resource id; setText(int)
     * resolves it and replaces the text ArrayAdapter wrote.
     */
    private View label(View view, int position) {
        ((TextView) view).setText(getItem(position).resId);
        return view;
    }
}

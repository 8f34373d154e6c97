/*
 * A dialog that lets the user choose a group's icon from GroupIcon.values_custom, shown in a
 * four-column grid. The group comes from the "group" argument set by GroupIconClickListener, and
 * its current icon is highlighted. Taps on an icon are handled by IconItemClickListener, which
 * updates the group, refreshes the target groups list and dismisses the dialog. Cancel only closes
 * the dialog.
 */
package app.settings2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import views.InflateUtils;
import com.fenvozo.smartlink.R;
import com.fenvozo.smartlink.model.group.Group;
import com.fenvozo.smartlink.model.group.GroupIcon;

import java.util.Collections;
import java.util.List;

public class GroupImagePickerFragment extends DialogFragment {
    public Group group = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        // The group must be present under "group"; IconAdapter reads its current icon straight
        // away.
        group = (Group) args.getSerializable("group");

        View dialogView = LayoutInflater.from(getActivity()).inflate(
                R.layout.settings_groups_image_picker, null);

        RecyclerView iconListView = dialogView.findViewById(R.id.settings_group_list_icon);
        // Four columns, so for example eight icons make two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        iconListView.setLayoutManager(layoutManager);
        IconAdapter iconAdapter = new IconAdapter(GroupIcon.values_custom, group.getGroupIcon());
        iconListView.setAdapter(iconAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(dialogView);
        builder.setTitle(R.string.settings_groups_icon_picker_title);

        return builder.create();
    }

    /**
     * Shows the icon list and marks the cell at selectedPosition with a selector background.
     */
    public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> {
        public class IconViewHolder extends RecyclerView.ViewHolder {
            public ImageView iconImageView;

            public IconViewHolder(View itemView) {
                super(itemView);
                // Makes the whole cell tappable for the listener attached in onCreateViewHolder.
                itemView.setClickable(true);
            }
        }

        public List<GroupIcon> icons = Collections.emptyList();
        public GroupIcon selectedIcon = GroupIcon.DEFAULT;
        public int selectedPosition = 0;

        // owning fragment, reached by the separate listener class
        public final GroupImagePickerFragment fragment = GroupImagePickerFragment.this;


        @Override
        public IconViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View iconItemView = InflateUtils.inflate(parent,
                            R.layout.settings_groups_image_picker_item, parent, false);

            IconViewHolder holder = new IconViewHolder(iconItemView);
            holder.iconImageView = iconItemView.findViewById(R.id.settings_group_icon_item_image_view);

            // One listener per holder; it reads the holder's adapter position at click time, so
            // the listener stays correct after the holder is rebound.
            iconItemView.setOnClickListener(new IconItemClickListener(this, holder));

            return holder;
        }

        public IconAdapter(List<GroupIcon> icons, GroupIcon selected) {
            this.icons = icons;
            this.selectedIcon = selected;
            // indexOf returns -1 when the group's icon is not in the list, and then no cell is
            // highlighted.
            this.selectedPosition = icons.indexOf(selected);
        }

        @Override
        public void onBindViewHolder(IconViewHolder holder, int position) {

            holder.iconImageView.setImageResource(this.icons.get(position).resolveDrawable(holder.iconImageView.getContext()));

            if (position == this.selectedPosition) {
                holder.itemView.setBackground(getActivity().getResources().
                        getDrawable(R.drawable.settings_group_icon_gridview_selector));
            }
            else {
                // Clearing the background is needed because holders are recycled; otherwise a
                // reused cell would keep the highlight.
                holder.itemView.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return this.icons.size();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}

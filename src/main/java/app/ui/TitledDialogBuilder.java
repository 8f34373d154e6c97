/*
 * AlertDialog builder that inflates its own title and message layouts and writes the title,
 * message and icon into those views instead of the builder's built-in ones. The constructor finds
 * the views, the setters fill them, and each setter returns this builder so calls can chain.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvozo.smartlink.R;

import app.resources.ResourceUtils;

public class TitledDialogBuilder extends AlertDialog.Builder {
  /**
   * iconView is null when the message layout has no icon_view; the icon setters check for that.
   */
  public TextView titleView;
  public ImageView iconView;
  public TextView messageView;
  public TextView secondaryMessageView;

  public TitledDialogBuilder(Context context,
                             Integer titleResId,
                             Integer messageTitleResId) {
    super(context);

    // The title always uses the green title layout
    titleResId = R.layout.dialog_green_title;
    // A null message layout falls back to dialog_message.
    if (messageTitleResId == null)
      messageTitleResId = R.layout.dialog_message;

    // Inflating without a parent works here because the builder attaches both views to the dialog
    // itself.
    View titleView = LayoutInflater.from(getContext()).inflate(titleResId, null, false);
    this.titleView = (TextView) titleView.findViewById(R.id.title_view);
    setCustomTitle(titleView);

    View message = LayoutInflater.from(getContext()).inflate(messageTitleResId, null, false);
    this.iconView = message.findViewById(R.id.icon_view);
    this.messageView = message.findViewById(R.id.message_view);
    this.secondaryMessageView = message.findViewById(R.id.secondary_message_view);
    setView(message);
  }

  public TitledDialogBuilder setIconFromAttr(int attrId) {
    if (iconView != null) {
      iconView.setImageResource(ResourceUtils.getResourceFromAttr(attrId));
      iconView.setVisibility(View.VISIBLE);
    }
    return this;
  }

  public TitledDialogBuilder setMessageResource(int id) {
    // Needs a message_view in the message layout.
    messageView.setText(getContext().getResources().getString(id));
    return this;
  }

    public TitledDialogBuilder setTitleResource(int id) {
      titleView.setText(getContext().getResources().getString(id));
      return this;
    }

  public TitledDialogBuilder setIconResource(int id) {
    if (iconView != null) {
      iconView.setImageResource(id);
      iconView.setVisibility(View.VISIBLE);
    }
    return this;
  }

  /**
   * The custom title view replaces the builder's own title, so the title is written there.
   */
  @Override
  public TitledDialogBuilder setTitle(int titleId) {
    // The int overload resolves the string resource through TextView.setText(int).
    titleView.setText(titleId);
    return this;
  }

  @Override
  public TitledDialogBuilder setTitle(CharSequence title) {
    titleView.setText(title);
    return this;
  }

  public AlertDialog build() {
    // Same as create(); the dialog is not shown yet.
    return create();
  }
}

package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvozo.smartlink.R;

import app.resources.ResourceUtils;

/**
 * Dialog builder whose title always uses the green title layout and whose message area uses a
 * custom view.
 */
public class TitledDialogBuilder extends androidx.appcompat.app.d_2.a_2 {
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
    if (messageTitleResId == null)
      messageTitleResId = R.layout.dialog_message;

    View titleView = LayoutInflater.from(a.a).inflate(titleResId, null, false);
    this.titleView = (TextView) titleView.findViewById(R.id.title_view);
    a.e = titleView;

    View message = LayoutInflater.from(a.a).inflate(messageTitleResId, null, false);
    // The icon view may be absent from the message layout, so the icon setters check for null;
    // messageView is assumed present.
    this.iconView = (ImageView) message.findViewById(R.id.icon_view);
    this.messageView = (TextView) message.findViewById(R.id.message_view);
    this.secondaryMessageView = (TextView) message.findViewById(R.id.secondary_message_view);
    a.s = message;
    a.r = 0;
  }

  /**
   * Shows the icon only when the layout has one; otherwise it silently does nothing.
   */
  public TitledDialogBuilder setIconFromAttr(int attrId) {
    if (iconView != null) {
      iconView.setImageResource(ResourceUtils.getResourceFromAttr(attrId));
      iconView.setVisibility(View.VISIBLE);
    }
    return this;
  }

  public TitledDialogBuilder setMessageResource(int id) {
    messageView.setText(a.a.getResources().getString(id));
    return this;
  }

    public TitledDialogBuilder setTitleResource(int id) {
      titleView.setText(a.a.getResources().getString(id));
      return this;
    }

  public TitledDialogBuilder setIconResource(int id) {
    if (iconView != null) {
      iconView.setImageResource(id);
      iconView.setVisibility(View.VISIBLE);
    }
    return this;
  }
}

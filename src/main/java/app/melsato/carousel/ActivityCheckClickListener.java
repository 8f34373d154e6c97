/*
 * Click listener whose only effect on a click is a null check of the activity given to its
 * constructor.
 */
package app.melsato.carousel;

import android.view.View;

import com.fenvozo.smartlink.ui.replace_sensor.MelsaToActivity;

import java.util.Objects;

public class ActivityCheckClickListener implements View.OnClickListener {
  public final MelsaToActivity activity;

  @Override
  public void onClick(View view) {
    MelsaToActivity activity = this.activity;
    // Throws NullPointerException on click if the constructor received null.
    Objects.requireNonNull(activity);
  }

  public ActivityCheckClickListener(MelsaToActivity melsaToActivity) {
    this.activity = melsaToActivity;
  }

  }

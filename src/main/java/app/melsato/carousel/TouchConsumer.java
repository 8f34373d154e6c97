/*
 * Stateless singleton touch listener that marks every touch as handled, so the view's own touch
 * handling does not run.
 */
package app.melsato.carousel;

import android.view.MotionEvent;
import android.view.View;

public final class TouchConsumer implements View.OnTouchListener {
  public static final TouchConsumer INSTANCE = new TouchConsumer();

  /**
   * Consumes all touch events.
   */
  @Override
  public final boolean onTouch(View view, MotionEvent motionEvent) {
    return true;
  }

  }

/*
 * Stand-in for AutoScrollViewPager (cn.trinea.android.view.autoscrollviewpager), not served by
 * any registry here: a ViewPager that turns to the next page every interval milliseconds while
 * auto scroll runs, going back to the first page after the last. Only the members the app calls.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * Unlike the library's pager, touching this one never pauses auto scroll, and setInterval restarts
 * the wait.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private boolean running;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getAdapter() != null && getAdapter().getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        handler.removeCallbacks(turn);
        running = true;
        handler.postDelayed(turn, interval);
    }

    public void stopAutoScroll() {
        running = false;
        handler.removeCallbacks(turn);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (running) {
            startAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}

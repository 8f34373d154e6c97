/*
 * A SwipeRefreshLayout that holds back any refresh state requested before its first measure pass
 * and refuses nested scrolling while the refresh indicator is showing.
 */
package com.fenvozo.smartlink.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    public boolean measured = false;
    /**
     * Last value requested before measuring; false if none was requested.
     */
    public boolean pendingRefreshing = false;

    public MySwipeRefreshLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // On the first measure the remembered state is applied; measured is set first so the
        // overridden setRefreshing passes it straight to the superclass.
        if (!this.measured) {
            this.measured = true;
            setRefreshing(this.pendingRefreshing);
        }
    }

    // Before the first measure pass the refresh state is only remembered
    @Override
    public void setRefreshing(boolean z) {
        if (this.measured) {
            super.setRefreshing(z);
        } else {
            this.pendingRefreshing = z;
        }
    }

    @Override
    public boolean onStartNestedScroll(View view, View view2, int scrollAxes) {
        // Nested scrolling is not started while refreshing.
        return !isRefreshing() && super.onStartNestedScroll(view, view2, scrollAxes);
    }
}

package ui.fab;

import android.view.ViewTreeObserver;

/**
 * Before each draw, updates the FAB when the rotation of its view has changed.
 */
public class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    public final com.google.android.material.floatingactionbutton.d_2 fab;

    public FabPreDrawListener(com.google.android.material.floatingactionbutton.d_2 fab)
    {
        this.fab = fab;
    }

    @Override
    public boolean onPreDraw()
    {
        float angle = this.fab.y.getRotation();
        // Exact float comparison: any rotation change calls u() once, and an unchanged angle skips
        // it.
        if (this.fab.r != angle)
        {
            this.fab.r = angle;
            this.fab.u();
        }
        // Returning true never cancels the current draw pass.
        return true;
    }

}

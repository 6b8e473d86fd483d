package app.fab.impl;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

// Passes rotation changes of the button view on to its implementation before each draw.
public final class FabPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 fab;

    public FabPreDrawListener(d_2 fab) {
        this.fab = fab;
    }

    @Override
    public final boolean onPreDraw() {
        // Only a rotation that differs from the stored k is written back and triggers s(), so
        // unchanged frames skip the call.
        d_2 fab = this.fab;
        float f = fab.r.getRotation();
        d_2 fab2 = this.fab;
        if (fab2.k != f) {
            fab2.k = f;
            fab2.s();
        }
        // Returning true lets the pending draw go ahead.
        return true;
    }
}

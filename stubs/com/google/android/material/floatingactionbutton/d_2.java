// Stand-in for Material's floating-button internals: the base of a button's implementation,
// with its elevations (d, e, f), state sets and the rotation it last saw (k).
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import shadow.ShadowConfig;

public abstract class d_2 {
    public static final TimeInterpolator y = new AccelerateInterpolator();
    public static final int[] D = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] E = {android.R.attr.state_hovered, android.R.attr.state_focused,
            android.R.attr.state_enabled};
    public static final int[] F = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] G = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] H = {android.R.attr.state_enabled};
    public static final int[] I = {};

    public final FloatingActionButton r;
    public final ShadowConfig s;
    public float d = 0.0f;
    public float e = 0.0f;
    public float f = 0.0f;
    public boolean b = false;
    public float k = 0.0f;

    public d_2(FloatingActionButton r, ShadowConfig s) {
        this.r = r;
        this.s = s;
    }

    public abstract void i();

    public abstract void j();

    public abstract void k(int[] states);

    public abstract void l(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

    /**
     * The padding that leaves room for the shadow at its highest: elevation plus pressed lift.
     */
    public void f(Rect rect) {
        int padding = (int) Math.ceil(e() + f);
        rect.set(padding, padding, padding, padding);
    }

    public abstract boolean q();

    public abstract float e();

    public abstract void p();

    public abstract void s();

    /**
     * Updates the shadow padding, which this stand-in does not draw.
     */
    public void t() {
        throw new UnsupportedOperationException("Shadow padding is not part of this stand-in");
    }
}

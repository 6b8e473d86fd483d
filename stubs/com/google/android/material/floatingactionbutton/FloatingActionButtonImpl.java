// Stand-in for Material's floating-button internals: the base of a button's implementation,
// with its elevations, state sets and the rotation it last saw.
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import shadow.ShadowConfig;

/**
 * Gives a floating button's implementations its view, shadow settings, elevations and state sets.
 */
public abstract class FloatingActionButtonImpl {
    public static final TimeInterpolator ELEVATION_ANIM_INTERPOLATOR = new AccelerateInterpolator();
    public static final int[] PRESSED_ENABLED_STATE_SET =
            {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] HOVERED_FOCUSED_ENABLED_STATE_SET =
            {android.R.attr.state_hovered, android.R.attr.state_focused,
            android.R.attr.state_enabled};
    public static final int[] FOCUSED_ENABLED_STATE_SET =
            {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] HOVERED_ENABLED_STATE_SET =
            {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] ENABLED_STATE_SET = {android.R.attr.state_enabled};
    public static final int[] EMPTY_STATE_SET = {};

    public final FloatingActionButton view;
    public final ShadowConfig shadowConfig;
    public float elevation = 0.0f;
    public float hoveredFocusedTranslationZ = 0.0f;
    public float pressedTranslationZ = 0.0f;
    public boolean ensureMinTouchTargetSize = false;
    public float rotation = 0.0f;

    public FloatingActionButtonImpl(FloatingActionButton view, ShadowConfig shadowConfig) {
        this.view = view;
        this.shadowConfig = shadowConfig;
    }

    public abstract void jumpDrawableToCurrentState();

    public abstract void onCompatShadowChanged();

    public abstract void onDrawableStateChanged(int[] states);

    public abstract void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ,
            float pressedTranslationZ);

    /**
     * The padding that leaves room for the shadow at its highest: elevation plus pressed lift.
     */
    public void getPadding(Rect rect) {
        // Unlike Material, this stub ignores shouldAddPadding and ensureMinTouchTargetSize and
        // pads every side equally: elevation 6 and pressed lift 6.5 give ceil(12.5) = 13 on each
        // side.
        int padding = (int) Math.ceil(getElevation() + pressedTranslationZ);
        rect.set(padding, padding, padding, padding);
    }

    public abstract boolean shouldAddPadding();

    public abstract float getElevation();

    public abstract void p();

    public abstract void updateFromViewRotation();

    /**
     * Updates the shadow padding, which this stand-in does not draw.
     */
    public void updatePadding() {
        // Material's version applies getPadding as the view's shadow padding; this stub always
        // throws.
        throw new UnsupportedOperationException("Shadow padding is not part of this stand-in");
    }
}

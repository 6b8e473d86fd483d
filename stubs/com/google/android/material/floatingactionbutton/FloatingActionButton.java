// Stand-in for Material's floating-button internals: a button that creates its elevation
// implementation, hands it its drawable state and elevations, and lets it follow its rotation
// while attached.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.fab.impl.ElevationFabImpl;
import app.fab.impl.FabPreDrawListener;
import shadow.ShadowConfig;

public class FloatingActionButton extends ImageButton {
    public boolean compatPadding = false;
    public int size;
    public ElevationFabImpl impl;
    private FabPreDrawListener preDrawListener = null;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Always 56 dp here, whatever attrs say; Material's button reads its size from attributes
        // and gives 40 dp for the mini size.
        size = Math.round(56 * density);
        impl = new ElevationFabImpl(this, new ShadowConfigImpl(this));
        impl.elevation = 6 * density;
        impl.hoveredFocusedTranslationZ = 2 * density;
        impl.pressedTranslationZ = 6 * density;
        impl.onElevationsChanged(impl.elevation, impl.hoveredFocusedTranslationZ, impl.pressedTranslationZ);
    }

    public int getSizeDimension() {
        return size;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (impl != null) {
            impl.onDrawableStateChanged(getDrawableState());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        preDrawListener = new FabPreDrawListener(impl);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        preDrawListener = null;
        super.onDetachedFromWindow();
    }

    public static final class ShadowConfigImpl implements ShadowConfig {
        public final FloatingActionButton button;

        public ShadowConfigImpl(FloatingActionButton button) {
            this.button = button;
        }
    }
}

// Stand-in for Material's floating-button internals: a button that creates its elevation
// implementation, hands it its drawable state and elevations, and lets it follow its rotation
// while attached. k is compat padding.
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.fab.impl.ElevationFabImpl;
import app.fab.impl.FabPreDrawListener;
import shadow.ShadowConfig;

public class FloatingActionButton extends ImageButton {
    public boolean k = false;
    public int size;
    public ElevationFabImpl impl;
    private FabPreDrawListener preDrawListener = null;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        size = Math.round(56 * density);
        impl = new ElevationFabImpl(this, new b_2(this));
        impl.d = 6 * density;
        impl.e = 2 * density;
        impl.f = 6 * density;
        impl.l(impl.d, impl.e, impl.f);
    }

    public int getSizeDimension() {
        return size;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (impl != null) {
            impl.k(getDrawableState());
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

    public static final class b_2 implements ShadowConfig {
        public final FloatingActionButton this$0;

        public b_2(FloatingActionButton button) {
            this.this$0 = button;
        }
    }
}

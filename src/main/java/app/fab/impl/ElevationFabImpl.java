/*
 * Drives a floating action button's elevation and translationZ from its drawable state. On API 21,
 * onElevationsChanged only refreshes the drawable state, and onDrawableStateChanged then writes
 * both values directly. On other levels, onElevationsChanged builds a StateListAnimator with one
 * animator per state and installs it, then updates padding when needed. getPadding and
 * shouldAddPadding must stay in step, because padding is only applied when shouldAddPadding
 * reports a non-zero rect.
 */
package app.fab.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

import shadow.ShadowConfig;

import java.util.ArrayList;
import java.util.List;

public final class ElevationFabImpl extends FloatingActionButtonImpl {

    /**
     * Holds the animator this class last installed on the view. It starts null, so the first
     * rebuild happens only while the view has no StateListAnimator. Later, an animator set on the
     * view by other code is left untouched.
     */
    public StateListAnimator stateAnimator;

    public ElevationFabImpl(FloatingActionButton view, ShadowConfig shadowConfig) {
        super(view, shadowConfig);

    }

    @Override
    public final void jumpDrawableToCurrentState() {

    }

    @Override
    public final void onDrawableStateChanged(int[] states) {
        // Only API 21 sets elevation and translationZ by hand here. Other levels get them from the
        // StateListAnimator built in onElevationsChanged().
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            float translationZ;
            if (this.view.isEnabled()) {
                this.view.setElevation(elevation);
                // Pressed takes priority over focused or hovered, and a disabled button gets zero
                // for both elevation and translationZ.
                if (this.view.isPressed()) {
                    translationZ = pressedTranslationZ;
                } else if (this.view.isFocused() || this.view.isHovered()) {
                    translationZ = hoveredFocusedTranslationZ;
                } else {
                    translationZ = 0.0F;
                }
            } else {
                this.view.setElevation(0.0F);
                translationZ = 0.0F;
            }
            this.view.setTranslationZ(translationZ);
        }
    }
    @Override
    public final void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            this.view.refreshDrawableState();
        } else {
            StateListAnimator current = this.view.getStateListAnimator();
            // Rebuild only while the view still carries our own animator (or none, at first), so
            // an outside animator is not overwritten.
            if (current == stateAnimator) {
                StateListAnimator stateListAnimator = new StateListAnimator();
                // StateListAnimator plays the first state spec that matches, so pressed must come
                // before the hover and focus specs, and those before the plain enabled and empty
                // specs.
                stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, pressedTranslationZ));
                stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                AnimatorSet set = new AnimatorSet();
                List<Animator> animators = new ArrayList<>();
                // Resting enabled state: elevation jumps at once; on API 22 to 24 a 100 ms step
                // first holds the translationZ read when this set is built; then translationZ
                // falls to 0 over 100 ms. That gives 200 ms in all on those levels and 100 ms
                // elsewhere.
                animators.add(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                    animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{this.view.getTranslationZ()}).setDuration(100L));
                }

                animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(100L));
                set.playSequentially(animators.toArray(new Animator[0]));
                set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
                stateListAnimator.addState(ENABLED_STATE_SET, set);
                // The empty state set matches any state, so it catches the disabled button and
                // animates elevation and translationZ to 0.
                stateListAnimator.addState(EMPTY_STATE_SET, createElevationAnimator(0.0F, 0.0F));
                stateAnimator = stateListAnimator;
                this.view.setStateListAnimator(stateListAnimator);
            }
        }

        if (shouldAddPadding()) {
            updatePadding();
            // updatePadding() does not return normally
            throw null;
        }
    }

    @Override
    public final void onCompatShadowChanged() {
        // Padding is recomputed whenever the compat shadow setting changes, with no
        // shouldAddPadding check.
        updatePadding();
        throw null;
    }
    /**
     * Elevation jumps at once (0 ms), while translationZ animates over 100 ms with
     * ELEVATION_ANIM_INTERPOLATOR.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this.view, "elevation", new float[]{elevation}).setDuration(0L)).with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, new float[]{translationZ}).setDuration(100L));
        // An AnimatorSet's interpolator is applied to each of its child animators, so both the 0
        // ms and the 100 ms parts use it.
        set.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
        return set;
    }

    @Override
    public final void getPadding(Rect rect) {
        // shadowConfig must be a FloatingActionButton.ShadowConfigImpl, or this cast throws
        // ClassCastException.
        if (((FloatingActionButton.ShadowConfigImpl) shadowConfig).button.compatPadding) {
            super.getPadding(rect);
        } else {
            boolean zeroPadding = !ensureMinTouchTargetSize || view.getSizeDimension() >= 0;
            // When ensureMinTouchTargetSize is set and the size dimension is negative, each side
            // gets half its magnitude, for example -40 gives 20. Otherwise all four sides are 0.
            int horizontalOrVerticalPadding = zeroPadding ? 0 : (0 - view.getSizeDimension()) / 2;
            rect.set(horizontalOrVerticalPadding, horizontalOrVerticalPadding, horizontalOrVerticalPadding, horizontalOrVerticalPadding);
        }
    }

    @Override
    public final boolean shouldAddPadding() {
        // True in exactly the two cases where getPadding() above does not produce the all-zero
        // rect.
        return ((FloatingActionButton.ShadowConfigImpl) shadowConfig).button.compatPadding
                || (ensureMinTouchTargetSize && view.getSizeDimension() < 0);
    }

    @Override
    public final float getElevation() {
        // Reads the live view value, so it reflects whatever the animators or the API 21 branch
        // last set rather than a stored field.
        return view.getElevation();
    }

    @Override
    public final void p() {

    }

    @Override
    public final void updateFromViewRotation() {

    }
}

package app.fab.impl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import shadow.ShadowConfig;

import java.util.ArrayList;
import java.util.List;

public final class ElevationFabImpl extends d_2 {

    public StateListAnimator stateAnimator;

    public ElevationFabImpl(FloatingActionButton view, ShadowConfig shadowConfig) {
        super(view, shadowConfig);

    }

    @Override
    public final void i() {

    }

    @Override
    public final void k(int[] states) {
        // Only API 21 sets elevation and translationZ by hand here. Other levels get them from the
        // StateListAnimator built in l().
        if (Build.VERSION.SDK_INT == 21) {
            float translationZ;
            // A disabled view gets zero elevation and zero translation. Otherwise pressed takes
            // precedence over focused or hovered.
            if (this.r.isEnabled()) {
                this.r.setElevation(d);
                if (this.r.isPressed()) {
                    translationZ = f;
                } else if (this.r.isFocused() || this.r.isHovered()) {
                    translationZ = e;
                } else {
                    translationZ = 0.0F;
                }
            } else {
                this.r.setElevation(0.0F);
                translationZ = 0.0F;
            }
            this.r.setTranslationZ(translationZ);
        }
    }
    @Override
    public final void l(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == 21) {
            this.r.refreshDrawableState();
        } else {
            StateListAnimator current = this .r.getStateListAnimator();
            // The animator is rebuilt only while the view still holds the same object as
            // stateAnimator. Any other StateListAnimator on the view is left in place.
            if (current == stateAnimator) {
                StateListAnimator stateListAnimator = new StateListAnimator();
                // StateListAnimator plays the first entry whose state set matches, so the order of
                // these addState calls sets their priority.
                stateListAnimator.addState(D, this.createElevationAnimator(elevation, pressedTranslationZ));
                stateListAnimator.addState(E, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                stateListAnimator.addState(F, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                stateListAnimator.addState(G, this.createElevationAnimator(elevation, hoveredFocusedTranslationZ));
                AnimatorSet set = new AnimatorSet();
                List<Animator> animators = new ArrayList<>();
                animators.add(ObjectAnimator.ofFloat(this.r, "elevation", new float[]{elevation}).setDuration(0L));
                // On API 22 to 24, an extra 100 ms step animates translationZ to its current value
                // before dropping to zero. The sequence then runs 200 ms there and 100 ms
                // elsewhere.
                if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                    animators.add(ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, new float[]{this.r.getTranslationZ()}).setDuration(100L));
                }

                animators.add(ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, new float[]{0.0F}).setDuration(100L));
                set.playSequentially((Animator[]) animators.toArray(new Animator[0]));
                set.setInterpolator(y);
                stateListAnimator.addState(H, set);
                stateListAnimator.addState(I, createElevationAnimator(0.0F, 0.0F));
                stateAnimator = stateListAnimator;
                this.r.setStateListAnimator(stateListAnimator);
            }
        }

        if (q()) {
            t();
            // t() does not return normally
            throw null;
        }
    }

    @Override
    public final void j() {
        t();
        throw null;
    }
    /**
     * Elevation jumps at once (0 ms), while translationZ animates over 100 ms with interpolator y.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(this.r, "elevation", new float[]{elevation}).setDuration(0L)).with(ObjectAnimator.ofFloat(this.r, View.TRANSLATION_Z, new float[]{translationZ}).setDuration(100L));
        set.setInterpolator(y);
        return set;
    }

    @Override
    public final void f(Rect rect) {
        if (((FloatingActionButton.b_2) s).this$0.k) {
            super.f(rect);
        } else {
            boolean shouldAddPadding = !b || r.getSizeDimension() >= 0;
            // When b is set and the size dimension is negative, each side gets half its magnitude,
            // for example -40 gives 20. Otherwise all four sides are 0.
            int horizontalOrVerticalPadding = shouldAddPadding ? 0 : (0 - r.getSizeDimension()) / 2;
            rect.set(horizontalOrVerticalPadding, horizontalOrVerticalPadding, horizontalOrVerticalPadding, horizontalOrVerticalPadding);
        }
    }

    @Override
    public final boolean q() {
        // True in exactly the two cases where f() above does not produce the all-zero rect.
        return ((FloatingActionButton.b_2) s).this$0.k || (b && r.getSizeDimension() < 0);
    }

    @Override
    public final float e() {
        return r.getElevation();
    }

    @Override
    public final void p() {

    }

    @Override
    public final void s() {

    }
}

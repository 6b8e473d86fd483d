/*
 * Exercises library widget classes and the SDK-based feature choice under Robolectric, reaching
 * into package-visible fields such as a chip's check notifier and drawable and a floating button's
 * impl to check their effects directly. Each test builds its own views, from the application
 * context or from a set-up activity. The SDK test overwrites Build.VERSION.SDK_INT through
 * reflection and loads the provider from target/classes in a fresh class loader for each level. It
 * puts the real level back in a finally block, so later tests see it unchanged.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.StateListAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.ViewGroup;

import com.google.android.material.chip.Chip;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import checkable.ChipCheckNotifier;
import feature.LegacyFeature;
import feature.VersionedFeature;
import modern.ModernFeature;

/** The library pieces of app.*, as the Material stand-ins and the platform join them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Application context for the tests that need no window; the rotation test builds an activity
     * instead, so that its button sits in a real view tree.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void checkingAChipNotifiesItsGroupAndTheCallersListener() {
        Chip chip = new Chip(context);
        Set<Chip> checked = new HashSet<>();
        // The notifier gets the set it keeps in step with the checked state, while the listener
        // set below must still hear each change, in order, as the last assertion shows.
        chip.checkNotifier = new ChipCheckNotifier<>(chip, checked);
        List<Boolean> heard = new ArrayList<>();
        chip.setOnCheckedChangeListener((button, isChecked) -> heard.add(isChecked));
        chip.setChecked(true);
        assertTrue(checked.contains(chip));
        chip.setChecked(false);
        assertFalse(checked.contains(chip));
        assertEquals(List.of(true, false), heard);
    }

    @Test
    public void chipOutlineComesFromItsDrawableOrIsTransparent() {
        Chip chip = new Chip(context);
        // Bounds give the drawable a non-empty outline; once the drawable is null, the provider is
        // expected to fall back to an outline of alpha 0.
        chip.chipDrawable.setBounds(0, 0, 80, 32);
        Outline outline = new Outline();
        chip.getOutlineProvider().getOutline(chip, outline);
        assertFalse(outline.isEmpty());
        chip.chipDrawable = null;
        outline = new Outline();
        chip.getOutlineProvider().getOutline(chip, outline);
        assertEquals(0f, outline.getAlpha(), 0f);
    }

    @Test
    public void floatingButtonElevationAnimatorAndPadding() {
        FloatingActionButton button = new FloatingActionButton(context);
        assertNotNull(button.impl.stateAnimator);
        assertSame(button.impl.stateAnimator, button.getStateListAnimator());
        StateListAnimator other = new StateListAnimator();
        button.setStateListAnimator(other);
        // Changing elevations must not swap back the animator the caller set just before, so the
        // assertion expects that one to survive.
        button.impl.onElevationsChanged(1f, 2f, 3f);
        assertSame("another animator is kept", other, button.getStateListAnimator());

        Rect padding = new Rect(1, 1, 1, 1);
        button.impl.getPadding(padding);
        assertEquals(new Rect(), padding);
        button.impl.ensureMinTouchTargetSize = true;
        // With the minimum touch target on, a negative size of -40 gives padding of 20 on each
        // side, half its magnitude, as the assertion shows.
        button.size = -40;
        button.impl.getPadding(padding);
        assertEquals(new Rect(20, 20, 20, 20), padding);
        button.compatPadding = true;
        button.impl.getPadding(padding);
        // With compat padding on, each side is expected to be the elevation plus the pressed
        // translation Z, rounded up; for example, 6.0 and 6.5 would give 13.
        int shadow = (int) Math.ceil(button.getElevation() + button.impl.pressedTranslationZ);
        assertEquals(new Rect(shadow, shadow, shadow, shadow), padding);
    }

    @Test
    public void floatingButtonFollowsItsRotationBeforeADraw() {
        // A set-up activity supplies a window, so the button joins a view tree whose observer can
        // dispatch pre-draw.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingActionButton button = new FloatingActionButton(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(button);
        button.setRotation(30f);
        // The impl's rotation lags the view's until a pre-draw is dispatched, which the next line
        // forces.
        assertEquals(0f, button.impl.rotation, 0f);
        button.getViewTreeObserver().dispatchOnPreDraw();
        assertEquals(30f, button.impl.rotation, 0f);
    }

    @Test
    public void sdkFeatureIsModernFrom34OrUnknownAndLegacyBelow() throws Exception {
        // Saved so that the finally block can restore it, because SDK_INT is static and every
        // later test reads it.
        int sdk = Build.VERSION.SDK_INT;
        try {
            assertTrue(featureAt(33) instanceof LegacyFeature);
            assertTrue(featureAt(34) instanceof ModernFeature);
            // Level 0 is expected to choose the modern feature too, like 34 and above.
            assertTrue(featureAt(0) instanceof ModernFeature);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** A fresh load of the provider, so that it reads the SDK level anew. */
    private static VersionedFeature featureAt(int sdk) throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ClassLoader parent = LibraryPiecesTest.class.getClassLoader();
        // Child-first only for app.sdk classes: they are defined anew from target/classes, so no
        // earlier load's static state reading SDK_INT is reused. Every other class, including
        // VersionedFeature, goes to the parent, so the cast below works.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.startsWith("app.sdk.")) {
                    return super.loadClass(name, resolve);
                }
                // Takes the per-name lock as the standard loadClass does, and reuses a class this
                // loader already defined rather than defining it twice.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        }) {
            // Reflection is needed because the provider class comes from the fresh loader, not the
            // one that loaded this test.
            Object provider = fresh.loadClass("app.sdk.provider.SdkFeatureProvider").getConstructor().newInstance();
            return (VersionedFeature) provider.getClass().getMethod("createFeature").invoke(provider);
        }
    }
}

// Stand-in for Material's chip internals: the chip's rounded background.
package com.google.android.material.chip;

import android.graphics.drawable.GradientDrawable;

public class ChipDrawable extends GradientDrawable {
    public ChipDrawable() {
        setColor(0xFFE0E0E0);
        setCornerRadius(16.0f);
    }
}

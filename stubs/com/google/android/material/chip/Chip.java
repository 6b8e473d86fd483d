// Stand-in for Material's chip internals: a checkable chip that keeps a caller's check listener,
// the group's notifier and its background.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.chip.ChipCheckListener;
import app.chip.ChipOutlineProvider;
import checkable.ChipCheckNotifier;

public class Chip extends CheckBox {
    public OnCheckedChangeListener onCheckedChangeListener = null;
    public ChipCheckNotifier<Chip> checkNotifier = null;
    public ChipDrawable chipDrawable;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub ignores attrs for the background, unlike Material's Chip, which builds its
        // ChipDrawable from the XML attributes.
        chipDrawable = new ChipDrawable();
        setBackground(chipDrawable);
        super.setOnCheckedChangeListener(new ChipCheckListener(this));
        setOutlineProvider(new ChipOutlineProvider(this));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }
}

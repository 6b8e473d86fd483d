// Stand-in for Material's chip internals: a checkable chip that keeps a caller's check listener
// in i, the group's notifier in j and its background in e_4.
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.chip.ChipCheckListener;
import app.chip.ChipOutlineProvider;
import checkable.ChipCheckNotifier;

public class Chip extends CheckBox {
    public OnCheckedChangeListener i = null;
    public ChipCheckNotifier<Chip> j = null;
    public ChipDrawable e_4;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        e_4 = new ChipDrawable();
        setBackground(e_4);
        super.setOnCheckedChangeListener(new ChipCheckListener(this));
        setOutlineProvider(new ChipOutlineProvider(this));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        i = listener;
    }
}

/*
 * Relays a chip's checked-state change first to the chip's check notifier and then to the listener
 * set on the chip. This order means the notifier has already run when the outside listener sees
 * the change. Either one may be null and is then skipped.
 */
package app.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

import checkable.ChipCheckNotifier;

public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ChipCheckNotifier<Chip> checkNotifier = this.chip.checkNotifier;
        if (checkNotifier != null) {
            checkNotifier.notifyCheckedChanged();
        }

        CompoundButton.OnCheckedChangeListener listener = this.chip.onCheckedChangeListener;
        if (listener != null) {
            listener.onCheckedChanged(button, isChecked);
        }
    }
}

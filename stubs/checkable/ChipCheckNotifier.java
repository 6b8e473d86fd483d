// Stand-in for Material's checkable group internals: tells the group which of its buttons are
// checked.
package checkable;

import android.widget.CompoundButton;

import java.util.Set;

public class ChipCheckNotifier<T extends CompoundButton> {
    public final T button;
    public final Set<T> checked;

    public ChipCheckNotifier(T button, Set<T> checked) {
        this.button = button;
        this.checked = checked;
    }

    public void notifyCheckedChanged() {
        if (button.isChecked()) {
            checked.add(button);
        } else {
            checked.remove(button);
        }
    }
}

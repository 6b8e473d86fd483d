package app.calibrate;

import java.util.Comparator;

/**
 * Raw comparator for Float elements. Any other element type throws ClassCastException.
 */
public final class FloatComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o2) {
        return ((Float) o).compareTo((Float) o2);
    }
}

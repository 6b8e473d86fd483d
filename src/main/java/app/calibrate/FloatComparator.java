package app.calibrate;

import java.util.Comparator;

/**
 * Comparator for Float elements, in their natural order.
 */
public final class FloatComparator implements Comparator<Float> {
    @Override
    public final int compare(Float o, Float o2) {
        return o.compareTo(o2);
    }
}

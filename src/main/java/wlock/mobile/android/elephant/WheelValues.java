package wlock.mobile.android.elephant;

/**
 * Values shown by the reminder's wheels, ascending, so that AudioUtils.indexOfValue can search them.
 */
public final class WheelValues {

    public static final Integer[] hours = range(23);

    public static final Integer[] minutes = range(59);

    /**
     * Index 10 holds 10, the shortest interval the reminder accepts.
     */
    public static final Integer[] seconds = range(59);

    private WheelValues() {
    }

    private static Integer[] range(int max) {
        Integer[] values = new Integer[max + 1];
        for (int i = 0; i <= max; i++) {
            values[i] = Integer.valueOf(i);
        }
        return values;
    }
}

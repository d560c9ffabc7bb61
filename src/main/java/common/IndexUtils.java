package common;

/** Positions in the parallel name/value arrays of the resources. */
public class IndexUtils {

    /** The index of value in values, or 0 (the first entry) when it is not there. */
    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }
}

/*
 * Maps a value to its position in an int array, then reads the name at that position in a parallel
 * array of names.
 */
package common;

/** Lookups in parallel arrays of values and names. */
public class IndexUtils {

    /** The index of value in values, or 0 when it is not there. */
    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        // Because of the fallback to 0, getNameByValue gives the first name for an unknown value.
        // An empty array has no index 0 to read.
        return 0;
    }

    public static String getNameByValue(String[] names, int[] values, int value) {
        return names[indexOf(values, value)];
    }
}

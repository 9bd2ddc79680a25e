/*
 * Static helper that forwards an int to AppUtils.enhanceColor and returns the result unchanged.
 */
package info.selmevia.capture.master;

import java.util.Hashtable;

public class IntLookup {
    private static Hashtable<Integer, Integer> cache = new Hashtable<>();

    public static int resolveValue(int color) {
        return AppUtils.enhanceColor(color);
    }
}

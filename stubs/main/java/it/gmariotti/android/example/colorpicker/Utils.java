// Stand-in for the colour picker library's Utils: a small working replacement written for this
// app's calls (stubs/).
package it.gmariotti.android.example.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

public class Utils {

    /**
     * True when the screen layout size is large or xlarge.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Colour lists read from the library's string-array resources of "#RRGGBB" values.
     */
    public static class ColorUtils {

        public static int[] colorChoice(Context context) {
            return parseColors(context, R$array.default_color_choice_values);
        }

        public static int[] colorChoiceEdit(Context context) {
            return parseColors(context, R$array.default_color_choice_values_edit);
        }

        private static int[] parseColors(Context context, int arrayResId) {
            String[] values = context.getResources().getStringArray(arrayResId);
            int[] colors = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                colors[i] = Color.parseColor(values[i].trim());
            }
            return colors;
        }
    }
}

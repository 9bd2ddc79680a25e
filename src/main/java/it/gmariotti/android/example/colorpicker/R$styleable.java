/*
 * Attribute id arrays, each paired with index constants used to read styled values.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$styleable {

    /**
     * Each array lists attribute ids from R$attr, and the index constants below give positions in
     * it. For example, ColorPickerPreference_cal_choices is 1, which selects the second value, the
     * one R$attr gives for cal_choices.
     */
    public static final int[] ColorPickerPreference = {
        2130771968, 2130771969, 2130771970
    };
    public static final int ColorPickerPreference_cal_itemLayout = 0;
    public static final int ColorPickerPreference_cal_choices = 1;
    public static final int ColorPickerPreference_cal_numColumns = 2;
    public static final int[] ColorPreference = {
        2130771971, 2130771972, 2130771973
    };
    public static final int ColorPreference_itemLayout = 0;
    public static final int ColorPreference_choices = 1;
    public static final int ColorPreference_numColumns = 2;
}

/*
 * Int constants that identify drawable resources for swatches, the selected-swatch mark and a
 * launcher image.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$drawable {

    public static final int calendar_color_picker_swatch = 2130837563;
    public static final int calendar_color_square = 2130837564;
    public static final int ic_colorpicker_swatch_selected = 2130837639;
    public static final int ic_launcher_ = 2130837643;
    
    public R$drawable() {}
}

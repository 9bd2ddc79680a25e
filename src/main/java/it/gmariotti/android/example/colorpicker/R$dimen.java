/*
 * Int constants that identify dimension resources for margins, text size and the large and small
 * swatch sizes. The class holds only these static fields and has no behavior.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$dimen {

    public static final int activity_horizontal_margin = 2131165189;
    public static final int text_size_medium = 2131165188;
    public static final int color_swatch_large = 2131165184;
    public static final int color_swatch_small = 2131165185;
    public static final int color_swatch_margins_large = 2131165186;
    public static final int color_swatch_margins_small = 2131165187;
        
    public R$dimen() {}
}

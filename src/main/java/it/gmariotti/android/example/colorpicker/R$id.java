/*
 * Int constants that identify view ids in two groups: the color picker's swatch, checkmark, grid
 * and view ids, and the menu row's ids.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$id {

    public static final int color_picker_checkmark = 2131624114;
    public static final int color_picker_swatch = 2131624113;
    public static final int calendar_color_view = 2131624115;
    public static final int color_picker = 2131624112;
    public static final int color_grid = 2131624120;
    public static final int color_view = 2131624121;

    public static final int menurow_title = 2131624181;
    public static final int menurow_square = 2131624180;
    public static final int ns_menu_row = 2131624179;

    
    public R$id() {}

}

/*
 * Int constants that identify layout resources: the color dialog and grid item, the calendar color
 * picker dialog, swatch and grid item, and the menu row and its header.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$layout {

    public static final int dash_dialog_colors = 2130903083;
    public static final int dash_grid_item_color = 2130903084;
    
    public static final int calendar_color_picker_dialog = 2130903078;
    public static final int calendar_color_picker_swatch = 2130903079;
    public static final int calendar_grid_item_color = 2130903080;


    public static final int ns_menu_row = 2130903115;
    public static final int ns_menu_row_header = 2130903116;


    public R$layout() {}
}

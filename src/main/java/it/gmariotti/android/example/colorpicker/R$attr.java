/*
 * Int constants for attribute resources. The same values appear in the R$styleable arrays, in the
 * order itemLayout, choices, numColumns.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$attr {
    public static final int cal_choices = 2130771969;
    public static final int cal_itemLayout = 2130771968;
    public static final int cal_numColumns = 2130771970;
    public static final int choices = 2130771972;
    public static final int itemLayout = 2130771971;
    public static final int numColumns = 2130771973;
    
    public R$attr() {}
}

/*
 * Int constants that identify the base and app theme style resources.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$style {

    public static final int AppBaseTheme = 2131361792;
    public static final int AppTheme = 2131361793;
    
    public R$style() {}
}

/*
 * Int constants that identify string resources for the color picker title, the swatch
 * descriptions, the app name and the preference and settings titles.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$string {

    public static final int color_picker_default_title = 2131230720;
    public static final int color_swatch_description = 2131230721;
    public static final int color_swatch_description_selected = 2131230722;
    public static final int app_name = 2131230723;
    public static final int pref_config = 2131230724;
    public static final int title_activity_settings = 2131230725;

    
    public R$string() {}
}

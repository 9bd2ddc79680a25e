/*
 * Int constants, one for each named array resource of color choices. The class has no behavior
 * beyond grouping them and providing a public no-argument constructor.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$array {
  public static final int default_color_choice_values = 2131296256;
  public static final int default_color_choice_dark_check = 2131296257;
  public static final int default_color_choice_values_dark = 2131296258;
  public static final int default_color_choice_dark_check_dark = 2131296259;
  public static final int default_color_choice_values_soft = 2131296260;
  public static final int default_color_choice_values_edit = 2131296261;

    
    public R$array() {}
}

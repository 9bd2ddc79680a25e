/*
 * Int constant that identifies the calendar color preference XML resource.
 */
package it.gmariotti.android.example.colorpicker;

public final class R$xml {

    public static final int pref_calendarcolor = 2131034113;

}

package it.gmariotti.android.example.colorpicker;

public final class R {
}

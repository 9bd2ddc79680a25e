/*
 * Holds the painting activity so a swatch tap can reach it; the picked color int is forwarded
 * unchanged, with no conversion or storage here.
 */
package info.selmevia.capture.master;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch.OnColorSelectedListener;

/**
 * Passes each color picked in the swatch to FingerPaintActivity.setColor.
 */
class PaintColorSelectListener implements OnColorSelectedListener {

	final FingerPaintActivity activity;

	PaintColorSelectListener(FingerPaintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onColorSelected(int color) {
		activity.setColor(color);
	}
}

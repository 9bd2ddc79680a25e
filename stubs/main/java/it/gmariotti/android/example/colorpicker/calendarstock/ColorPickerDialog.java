// Stand-in for the colour picker library's ColorPickerDialog: a small working replacement written
// for this app's calls (stubs/).
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import it.gmariotti.android.example.colorpicker.R$dimen;

/**
 * Dialog showing a grid of colour swatches, {@code columns} per row. Tapping a swatch reports
 * its colour, marks it selected and closes the dialog. The arguments live in the fragment's
 * Bundle so the framework can recreate the dialog; the listener is not kept across recreation.
 */
@SuppressWarnings("deprecation")
public class ColorPickerDialog extends DialogFragment {

    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private ColorPickerSwatch.OnColorSelectedListener listener;
    private final List<ColorPickerSwatch> swatches = new ArrayList<ColorPickerSwatch>();
    private final ColorPickerSwatch.OnColorSelectedListener swatchListener =
            new ColorPickerSwatch.OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                    selectColor(color);
                }
            };

    public ColorPickerDialog() {
    }

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
            int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int titleResId = args.getInt(KEY_TITLE_ID);
        int[] colors = args.getIntArray(KEY_COLORS);
        if (colors == null) {
            colors = new int[0];
        }
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        int columns = Math.max(1, args.getInt(KEY_COLUMNS, 1));
        boolean large = args.getInt(KEY_SIZE, SIZE_SMALL) == SIZE_LARGE;

        Resources res = activity.getResources();
        int swatchSize = res.getDimensionPixelSize(
                large ? R$dimen.color_swatch_large : R$dimen.color_swatch_small);
        int margin = res.getDimensionPixelSize(
                large ? R$dimen.color_swatch_margins_large : R$dimen.color_swatch_margins_small);

        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(margin, margin, margin, margin);

        swatches.clear();
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ColorPickerSwatch swatch = new ColorPickerSwatch(activity, colors[i],
                    colors[i] == selectedColor, i + 1, swatchListener);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
        }

        ScrollView scroll = new ScrollView(activity);
        scroll.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(scroll);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        return builder.create();
    }

    /** Reports the tapped colour, marks its swatch selected and closes the dialog. */
    private void selectColor(int color) {
        // Only the listener set through setOnColorSelectedListener is told of the colour here; the
        // library's dialog also passes the colour to a target fragment that implements
        // OnColorSelectedListener, which this stub never checks.
        if (listener != null) {
            listener.onColorSelected(color);
        }
        if (getArguments() != null) {
            getArguments().putInt(KEY_SELECTED_COLOR, color);
        }
        for (ColorPickerSwatch swatch : swatches) {
            swatch.setChecked(swatch.getColor() == color);
        }
        dismiss();
    }
}

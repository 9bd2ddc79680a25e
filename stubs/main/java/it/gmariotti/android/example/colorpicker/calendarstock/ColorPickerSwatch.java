// Stand-in for the colour picker library's ColorPickerSwatch: a small working replacement written
// for this app's calls (stubs/).
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.view.View;

import it.gmariotti.android.example.colorpicker.R$string;

/**
 * One round colour swatch. It paints a filled circle of its colour and, when checked, a white
 * tick with a dark outline. Clicking it reports its colour to the listener.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    /** Receives the colour of the clicked swatch. */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final int index;
    private final OnColorSelectedListener listener;
    private boolean checked;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    /**
     * @param index 1-based position of the swatch, used in its content description
     */
    public ColorPickerSwatch(Context context, int color, boolean checked, int index,
            OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.index = index;
        this.listener = listener;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1));
        borderPaint.setColor(0x33000000);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);

        setOnClickListener(this);
        setClickable(true);
        setFocusable(true);
        setChecked(checked);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public int getColor() {
        return color;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        int description = checked ? R$string.color_swatch_description_selected
                : R$string.color_swatch_description;
        setContentDescription(getContext().getString(description, index));
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = Math.min(width, height) / 2f - borderPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, borderPaint);

        if (checked) {
            float s = radius * 0.45f;
            tickPath.reset();
            tickPath.moveTo(cx - s, cy);
            tickPath.lineTo(cx - s * 0.3f, cy + s * 0.7f);
            tickPath.lineTo(cx + s, cy - s * 0.6f);
            // Dark outline first so the white tick also shows on light colours.
            tickPaint.setStrokeWidth(radius * 0.22f);
            tickPaint.setColor(0x66000000);
            canvas.drawPath(tickPath, tickPaint);
            tickPaint.setStrokeWidth(radius * 0.14f);
            tickPaint.setColor(0xFFFFFFFF);
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}

// Stand-in for the RangeSeekBar library: a small working replacement written for this app's
// calls (stubs/).
package com.yahoo.mobile.client.android.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Horizontal bar with two draggable thumbs selecting a sub-range [min, max] of a number range.
 * Values map linearly between the two padded ends of the bar and keep the type of the range
 * values (Long or Integer; any other type gives Double).
 * <p>
 * Listeners are called during ACTION_MOVE, each time the dragged thumb's value actually changes.
 */
public class RangeSeekBar<T extends Number> extends View {

    /** Called when the selected minimum value changes by dragging. */
    public interface OnMinChangeListener {
        void onMinChange();
    }

    /** Called when the selected maximum value changes by dragging. */
    public interface OnMaxChangeListener {
        void onMaxChange();
    }

    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private static final int COLOR_BAR = 0xFFBDBDBD;
    private static final int COLOR_SELECTED = 0xFF33B5E5;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int COLOR_THUMB_PRESSED = 0xFF0099CC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float thumbRadius;
    private final float barHeight;
    private final float touchReach;
    private final int defaultHeight;
    private final int defaultWidth;

    private T absoluteMin;
    private T absoluteMax;
    // Selected positions as fractions (0..1) of the bar.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    private int pressedThumb = THUMB_NONE;

    private OnMinChangeListener minChangeListener;
    private OnMaxChangeListener maxChangeListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = dp(12);
        barHeight = dp(4);
        touchReach = dp(24);
        defaultHeight = (int) dp(48);
        defaultWidth = (int) dp(200);
        int pad = (int) Math.ceil(thumbRadius + dp(4));
        setPadding(pad, 0, pad, 0);
        setFocusable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void setRangeValues(T min, T max) {
        if (min == null || max == null) {
            throw new IllegalArgumentException("Range values must not be null");
        }
        absoluteMin = min;
        absoluteMax = max;
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setOnMinChangeListener(OnMinChangeListener listener) {
        minChangeListener = listener;
    }

    public void setOnMaxChangeListener(OnMaxChangeListener listener) {
        maxChangeListener = listener;
    }

    /** Returns the selected minimum, or null before setRangeValues. */
    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMin);
    }

    /** Returns the selected maximum, or null before setRangeValues. */
    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMax);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        if (absoluteMin == null) {
            return null;
        }
        double min = absoluteMin.doubleValue();
        double max = absoluteMax.doubleValue();
        double value = min + normalized * (max - min);
        Number result;
        if (absoluteMin instanceof Long) {
            result = Long.valueOf(Math.round(value));
        } else if (absoluteMin instanceof Integer) {
            result = Integer.valueOf((int) Math.round(value));
        } else {
            result = Double.valueOf(value);
        }
        return (T) result;
    }

    private float barLeft() {
        return getPaddingLeft();
    }

    private float barRight() {
        return getWidth() - getPaddingRight();
    }

    private float normalizedToScreen(double normalized) {
        return (float) (barLeft() + normalized * (barRight() - barLeft()));
    }

    private double screenToNormalized(float x) {
        float width = barRight() - barLeft();
        if (width <= 0) {
            return 0d;
        }
        double result = (x - barLeft()) / width;
        return Math.min(1d, Math.max(0d, result));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = defaultWidth;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float half = barHeight / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(COLOR_BAR);
        canvas.drawRect(barLeft(), centerY - half, barRight(), centerY + half, paint);

        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        paint.setColor(COLOR_SELECTED);
        canvas.drawRect(minX, centerY - half, maxX, centerY + half, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == THUMB_MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == THUMB_MAX);
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(pressed ? COLOR_THUMB_PRESSED : COLOR_THUMB);
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        paint.setColor(COLOR_SELECTED);
        canvas.drawCircle(x, y, thumbRadius - dp(1), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || absoluteMin == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = pickThumb(event.getX());
                if (pressedThumb == THUMB_NONE) {
                    return false;
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != THUMB_NONE) {
                    drag(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = THUMB_NONE;
                setPressed(false);
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Picks the thumb nearer to x, if it is within reach. When both thumbs sit at the same spot,
     * the side of the touch decides, so a thumb pair stuck at either end can still be separated.
     */
    private int pickThumb(float x) {
        float minX = normalizedToScreen(normalizedMin);
        float maxX = normalizedToScreen(normalizedMax);
        float minDistance = Math.abs(x - minX);
        float maxDistance = Math.abs(x - maxX);
        if (Math.min(minDistance, maxDistance) > touchReach) {
            return THUMB_NONE;
        }
        if (minDistance < maxDistance) {
            return THUMB_MIN;
        }
        if (maxDistance < minDistance) {
            return THUMB_MAX;
        }
        if (x < minX) {
            return THUMB_MIN;
        }
        if (x > maxX) {
            return THUMB_MAX;
        }
        return normalizedMax >= 1d ? THUMB_MIN : THUMB_MAX;
    }

    private void drag(float x) {
        double position = screenToNormalized(x);
        if (pressedThumb == THUMB_MIN) {
            T before = getSelectedMinValue();
            normalizedMin = Math.min(position, normalizedMax);
            invalidate();
            if (!before.equals(getSelectedMinValue()) && minChangeListener != null) {
                minChangeListener.onMinChange();
            }
        } else if (pressedThumb == THUMB_MAX) {
            T before = getSelectedMaxValue();
            normalizedMax = Math.max(position, normalizedMin);
            invalidate();
            if (!before.equals(getSelectedMaxValue()) && maxChangeListener != null) {
                maxChangeListener.onMaxChange();
            }
        }
    }
}

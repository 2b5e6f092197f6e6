/*
 * Draws text with an outline by rendering it twice in onDraw: first filled in the normal color,
 * then stroked in strokeColor on top. The outline width comes from XML attributes or from one of
 * the two setters, and a width of 0 or less skips the second pass. invalidate is ignored while the
 * stroked pass runs, because the temporary setTextColor calls would otherwise queue another
 * redraw. Neither setter redraws the view by itself.
 */
package com.obsanex.plus.custom_view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.obsanex.plus.R;
import com.obsanex.plus.common.AppUtils;

@SuppressLint("AppCompatCustomView")
public class StrokedTextView extends TextView {

    /**
     * True only between the two passes in onDraw, while the text color is swapped.
     */
    private boolean drawingStroke;

    private int strokeColor;
    /**
     * Held in pixels: it is set through AppUtils.spToPx, or through TypedValue in
     * setStrokeDimension.
     */
    private float strokeWidth;

    private static final int DEFAULT_STROKE_WIDTH = 0;

    public StrokedTextView(Context context) {
        this(context, null);
    }

    public StrokedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokedTextView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every shorter constructor ends here. Without attributes the stroke color is the current text
     * color and the width is 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StrokedTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        if (attrs != null) {
            // A missing attribute falls back to the current text color and a width of 0, and the
            // TypedArray is recycled once it has been read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StrokedTextAttrs);
            strokeColor = a.getColor(2, getCurrentTextColor());
            strokeWidth = a.getFloat(3, DEFAULT_STROKE_WIDTH);
            a.recycle();
        } else {
            strokeColor = getCurrentTextColor();
            strokeWidth = DEFAULT_STROKE_WIDTH;
        }
        // The raw width goes through setStrokeWidth, so the field ends up holding the
        // AppUtils.spToPx result.
        setStrokeWidth(strokeWidth);
    }

    /**
     * The value is converted by the given TypedValue unit. For example, 2 in COMPLEX_UNIT_DIP on a
     * screen with density 3 gives 6 px. The view is not redrawn.
     */
    public void setStrokeDimension(int unit, float value) {
        strokeWidth = TypedValue.applyDimension(unit, value, getContext().getResources().getDisplayMetrics());
    }

    @Override
    public void invalidate() {
        // skipping TextView invalidation when drawing a stroke
        if (drawingStroke) {
            return;
        }
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A width of 0 or less draws plain text only.
        if (strokeWidth > 0) {
            drawingStroke = true;

            Paint p = getPaint();
            p.setStyle(Paint.Style.FILL);
            super.onDraw(canvas);

            int textColor = getCurrentTextColor();
            Typeface typeface = getTypeface();
            // This is the second pass: the paint strokes at strokeWidth in strokeColor over the
            // filled text, then the view's own text color comes back.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);
            setTextColor(textColor);
            // The paint goes back to fill, so a later plain draw is not outlined.
            p.setStyle(Paint.Style.FILL);

            // Any typeface set from outside is kept: the one the view had before the stroked
            // draw.
            setTypeface(typeface);

            drawingStroke = false;
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * The color is stored without a redraw, so it shows on the next onDraw.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public void setStrokeWidth(float width) {
        // The value is stored in the form AppUtils.spToPx returns, and the view is not redrawn.
        strokeWidth = AppUtils.spToPx(getContext(), width);
    }
}

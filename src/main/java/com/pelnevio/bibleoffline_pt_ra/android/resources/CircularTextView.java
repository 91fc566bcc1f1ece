/*
 * Draws two concentric filled circles under the text. The outer one uses strokeColor and the inner
 * one uses solidColor, shrunk by strokeWidth, so the visible ring is strokeWidth pixels wide. Both
 * colours start transparent and the width starts at 0, so nothing shows until the setters are
 * called.
 */
package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view drawn on a filled circle with a coloured ring (the quiz's answer letters). */
public class CircularTextView extends AppCompatTextView {

    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int solidColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Ring width in dp. */
    public void setStrokeWidth(int dp) {
        // Converts dp to pixels; for example, 2 dp at density 3 gives a 6 px ring.
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // text it cannot parse.
        strokeColor = Color.parseColor(color);
        invalidate();
    }

    public void setSolidColor(String color) {
        solidColor = Color.parseColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side so the circle fits the view; a 100 by 60 view
        // gives a radius of 30.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(strokeColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        paint.setColor(solidColor);
        // The inner circle is drawn after the outer one so it covers the centre, leaving only the
        // ring in strokeColor.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - strokeWidth, paint);
        // The text is drawn last so it sits on top of both circles.
        super.onDraw(canvas);
    }
}

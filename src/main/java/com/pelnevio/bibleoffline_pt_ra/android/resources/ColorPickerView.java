package com.pelnevio.bibleoffline_pt_ra.android.resources;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The marker colour picker: hue runs left to right and saturation top to bottom (full
 * brightness); a touch picks the colour under the finger and tells the listeners. White
 * (nothing picked) until the first touch.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int selectedColor);
    }

    private static final int STEPS = 24;
    private final Paint paint = new Paint();
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    /** The colour at a point of the view: hue from x, saturation from y. */
    public int colorAt(float x, float y) {
        float hue = Math.max(0f, Math.min(1f, x / Math.max(1, getWidth()))) * 359f;
        float sat = Math.max(0f, Math.min(1f, y / Math.max(1, getHeight())));
        return Color.HSVToColor(new float[]{hue, sat, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / (float) STEPS, h = getHeight() / (float) STEPS;
        for (int i = 0; i < STEPS; i++) {
            for (int j = 0; j < STEPS; j++) {
                paint.setColor(colorAt((i + 0.5f) * w, (j + 0.5f) * h));
                canvas.drawRect(i * w, j * h, (i + 1) * w, (j + 1) * h, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        selectedColor = colorAt(event.getX(), event.getY());
        for (OnColorChangedListener l : listeners) l.onColorChanged(selectedColor);
        if (event.getAction() == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

/*
 * Fits its text by stepping the size down one pixel at a time from the layout's size. Each step
 * checks the widest line and the total line height against the padded box. The view refits
 * whenever it is resized or its text changes, so text set before layout is fitted once the view
 * has a size.
 */
package com.telratro.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size set in the layout down to MIN_SIZE pixels, until
 * the longest line fits its width and the lines fit its height.
 */
public class AutoResizeTextView extends TextView {
    private static final float MIN_SIZE = 8;
    private float maxSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's size, read once, is the ceiling for every fit.
        maxSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fitText();
    }

    private void fitText() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout the box is zero, so fitting waits for onSizeChanged.
        if (width <= 0 || height <= 0 || maxSize == 0)
            return;

        String[] lines = getText().toString().split("\n");
        TextPaint paint = new TextPaint(getPaint());
        float size = maxSize;
        while (size > MIN_SIZE) {
            paint.setTextSize(size);
            float longest = 0;
            for (String line : lines) {
                longest = Math.max(longest, paint.measureText(line));
            }
            // For example, a 40 px start that fits at 31 px stops after nine steps. Text that
            // never fits ends at MIN_SIZE.
            if (longest <= width && paint.getFontSpacing() * lines.length <= height)
                break;
            size -= 1;
        }
        // Pixels match the unit of getTextSize, so the result isn't scaled a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

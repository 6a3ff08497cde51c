/*
 * Draws the finder from the view's current size at every onDraw, so it holds no state but the
 * reused Paint.
 */
package com.veldebex.glass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview: dims it and outlines the scan rect, the centred half of the
 * screen in each direction that ScanActivity gives the scanner.
 */
public class FinderViewStyle extends View {
    private final Paint mPaint = new Paint();

    public FinderViewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The hole is the middle half in each direction. For a 320 by 470 view that is left 80,
        // top 117 (470/4 rounded down), right 240 and bottom 352.
        int left = w / 4, top = h / 4, right = left + w / 2, bottom = top + h / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        // The four fills cover the bands above, below, left and right of the hole, so the hole
        // itself is never dimmed.
        canvas.drawRect(0, 0, w, top, mPaint);
        canvas.drawRect(0, bottom, w, h, mPaint);
        canvas.drawRect(0, top, left, bottom, mPaint);
        canvas.drawRect(right, top, w, bottom, mPaint);
        // Style, width and colour are set again here because the one Paint serves both the fills
        // and the outline.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(left, top, right, bottom, mPaint);
    }
}

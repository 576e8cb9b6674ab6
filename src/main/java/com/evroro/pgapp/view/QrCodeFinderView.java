/*
 * Dims everything but a centred square over the camera preview and marks that square's corners.
 * onDraw works the square out again from the view's current size on every draw, so the only state
 * kept is the two paints set in the constructor.
 */
package com.evroro.pgapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dim mask around a centred square, with marks at its corners.
 */
public class QrCodeFinderView extends View {

    private final Paint maskPaint = new Paint();

    private final Paint cornerPaint = new Paint();

    public QrCodeFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        cornerPaint.setColor(0xFF4CAF50);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Multiplying before dividing keeps integer precision. A 1080 by 1920 view gives side 720,
        // left 180, top 600, right 900 and bottom 1320.
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int right = left + side;
        int bottom = top + side;

        canvas.drawRect(0, 0, width, top, maskPaint);
        // The side bands run only from top to bottom, so none of the four mask rectangles overlap.
        canvas.drawRect(0, top, left, bottom, maskPaint);
        canvas.drawRect(right, top, width, bottom, maskPaint);
        canvas.drawRect(0, bottom, width, height, maskPaint);

        int length = side / 8;
        // For side 720 each mark is 90 long and 12 thick. The floor of 2 keeps the marks visible
        // once side drops below 120.
        int thick = Math.max(2, side / 60);
        canvas.drawRect(left, top, left + length, top + thick, cornerPaint);
        canvas.drawRect(left, top, left + thick, top + length, cornerPaint);
        canvas.drawRect(right - length, top, right, top + thick, cornerPaint);
        canvas.drawRect(right - thick, top, right, top + length, cornerPaint);
        canvas.drawRect(left, bottom - thick, left + length, bottom, cornerPaint);
        canvas.drawRect(left, bottom - length, left + thick, bottom, cornerPaint);
        canvas.drawRect(right - length, bottom - thick, right, bottom, cornerPaint);
        canvas.drawRect(right - thick, bottom - length, right, bottom, cornerPaint);
    }
}

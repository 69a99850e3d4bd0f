/*
 * Image view sized by one side length whose drawing covers its image with a circle and cross built
 * from that length.
 */
package com.tapdaq.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
class CircleIconView extends ImageView {

    private final float size;
    private final RectF bounds;
    private final float inset;
    private final Paint strokePaint;
    private final Paint fillPaint;

    public CircleIconView(Context c, float size) {
        super(c);

        this.size = size;
        bounds = new RectF(0, 0, this.size, this.size);
        // Example: a side of 90 gives an inset of about 31, so each stroke runs from 31 to 59 on
        // both axes.
        inset = this.size / 2.9f;

        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width scales with the inset; for a side of 90 it is about 8.4.
        strokePaint.setStrokeWidth(inset / 3.7f);

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    // Draws a filled white circle with a black cross on top.
    @Override
    protected void onDraw(@NonNull Canvas c) {
        // The image is drawn first, so the disc and cross paint over it.
        super.onDraw(c);

        c.drawOval(bounds, fillPaint);
        c.drawLine(inset, inset, size - inset, size - inset, strokePaint);
        c.drawLine(size - inset, inset, inset, size - inset, strokePaint);
    }
}

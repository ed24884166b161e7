// Stand-in for GraphView 3.x's LineGraphView (not served here): draws each series as a line, optionally filled below.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.jjoe64.graphview.GraphView.GraphViewData;

public class LineGraphView extends GraphView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawBackground;

    public LineGraphView(Context context, String title) {
        super(context, title);
        fillPaint.setColor(Color.argb(50, 0, 119, 204));
    }

    /** The colour that fills the area below the lines when setDrawBackground(true). */
    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewSeries s, float left, float top, float width, float height,
            double minX, double diffX, double minY, double diffY) {
        GraphViewData[] values = s.values;
        if (values.length == 0) {
            return;
        }
        float bottom = top + height;
        float[] xs = new float[values.length];
        float[] ys = new float[values.length];
        Path fill = new Path();
        fill.moveTo(left + (float) ((values[0].valueX - minX) / diffX * width), bottom);
        for (int i = 0; i < values.length; i++) {
            xs[i] = left + (float) ((values[i].valueX - minX) / diffX * width);
            ys[i] = bottom - (float) ((values[i].valueY - minY) / diffY * height);
            fill.lineTo(xs[i], ys[i]);
        }
        if (drawBackground) {
            fill.lineTo(xs[values.length - 1], bottom);
            fill.close();
            canvas.drawPath(fill, fillPaint);
        }
        linePaint.setColor(s.style.color);
        linePaint.setStrokeWidth(s.style.thickness);
        for (int i = 1; i < values.length; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], linePaint);
        }
    }
}

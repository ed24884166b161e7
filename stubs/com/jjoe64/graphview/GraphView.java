// Stand-in for GraphView 3.x's GraphView (not served here): draws the grid, the labels and, through its subclass, each series.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends View and draws everything in its own onDraw, whereas GraphView 3.x is a LinearLayout
 * holding separate label and graph views.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] horizontalLabels;
    private boolean manualMinY, manualMaxY;
    private double manualYMinBound, manualYMaxBound;

    /**
     * The title is ignored and never drawn, unlike GraphView 3.x, which shows it above the plot.
     */
    public GraphView(Context context, String title) {
        super(context);
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        horizontalLabels = labels;
        invalidate();
    }

    public void setManualMinY(boolean manual) {
        manualMinY = manual;
    }

    public void setManualMaxY(boolean manual) {
        manualMaxY = manual;
    }

    public void setManualYMinBound(double bound) {
        manualYMinBound = bound;
        invalidate();
    }

    public void setManualYMaxBound(double bound) {
        manualYMaxBound = bound;
        invalidate();
    }

    /** Without a viewport set there is nothing to scroll. */
    public void setScrollable(boolean scrollable) {
    }

    /** Without a viewport set there is nothing to scale. */
    public void setScalable(boolean scalable) {
    }

    /** Draws one series into the plot area; x and y map linearly from the value ranges. */
    protected abstract void drawSeries(Canvas canvas, GraphViewSeries s, float left, float top, float width,
            float height, double minX, double diffX, double minY, double diffY);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) {
            minX = maxX = minY = maxY = 0;
        }
        if (manualMinY) {
            minY = manualYMinBound;
        }
        if (manualMaxY) {
            maxY = manualYMaxBound;
        }
        double diffX = maxX > minX ? maxX - minX : 1;
        double diffY = maxY > minY ? maxY - minY : 1;

        float text = style.textSize;
        paint.setTextSize(text);
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(diffY < 10 ? 1 : 0);
        int nv = Math.max(2, style.numVerticalLabels > 0 ? style.numVerticalLabels : 5);
        float left = style.verticalLabelsWidth > 0 ? style.verticalLabelsWidth
                : paint.measureText(format.format(maxY)) + text / 2;
        float top = text / 2;
        float width = getWidth() - left - text / 2;
        float height = getHeight() - top - text * 1.5f;
        if (width <= 0 || height <= 0) {
            return;
        }

        paint.setStrokeWidth(0);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < nv; i++) {
            float y = top + height * i / (nv - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(left, y, left + width, y, paint);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(format.format(maxY - diffY * i / (nv - 1)), left - text / 4, y + text / 3, paint);
        }

        String[] labels = horizontalLabels;
        if (labels == null) {
            int nh = Math.max(2, style.numHorizontalLabels > 0 ? style.numHorizontalLabels : 5);
            labels = new String[nh];
            for (int i = 0; i < nh; i++) {
                labels[i] = format.format(minX + diffX * i / (nh - 1));
            }
        }
        for (int i = 0; i < labels.length; i++) {
            float x = labels.length > 1 ? left + width * i / (labels.length - 1) : left;
            paint.setColor(style.gridColor);
            canvas.drawLine(x, top, x, top + height, paint);
            paint.setColor(style.horizontalLabelsColor);
            paint.setTextAlign(i == 0 ? Paint.Align.LEFT : i == labels.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
            canvas.drawText(labels[i], x, top + height + text * 1.2f, paint);
        }

        for (GraphViewSeries s : series) {
            drawSeries(canvas, s, left, top, width, height, minX, diffX, minY, diffY);
        }
    }
}

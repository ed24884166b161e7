// Stand-in for GraphView 3.x's GraphViewStyle (not served here): colours, label counts and sizes of a graph.
package com.jjoe64.graphview;

import android.graphics.Color;

/**
 * Setters only store values in package fields; unlike the library, there are no getters.
 */
public class GraphViewStyle {

    int gridColor = Color.DKGRAY;
    int horizontalLabelsColor = Color.WHITE;
    int verticalLabelsColor = Color.WHITE;
    int verticalLabelsWidth;
    float textSize = 30f;
    int numHorizontalLabels;
    int numVerticalLabels;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setVerticalLabelsWidth(int width) {
        verticalLabelsWidth = width;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }

    public void setNumVerticalLabels(int count) {
        numVerticalLabels = count;
    }
}

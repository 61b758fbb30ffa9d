/*
 * A Path that also records the end point of each moveTo and quadTo and keeps a running bounding
 * box of them, plus a stroke width, an add/subtract mode and an edge mode. reset clears path,
 * points and box together.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class TouchPath extends Path {

    /**
     * Values for pathMode; ADD is the default.
     */
    public static final int ADD = 1;
    public static final int SUB = 2;

    /**
     * Values for edgeMode; SOLIDEDGE is the default.
     */
    public static final int SOLIDEDGE = 1;
    public static final int BLUREDGE = 2;

    private float strockWidth = 30;

    private int pathMode = ADD;
    private int edgeMode = SOLIDEDGE;

    private List<PointF> points = new ArrayList<>();

    /**
     * -1 marks an unset minimum; since the maxima start at 0, a first positive point sets both
     * minimum and maximum.
     */
    float minX = -1;
    float minY = -1;
    float maxX = 0;
    float maxY = 0;

    public int getPathMode(){
        return pathMode;
    }

    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public float getStrockWidth() {
        return strockWidth;
    }

    public void setStrockWidth(float strockWidth) {
        this.strockWidth = strockWidth;
    }

    public int getEdgeMode() {
        return edgeMode;
    }

    public void setEdgeMode(int edgeMode) {
        this.edgeMode = edgeMode;
    }

    @Override
    public void reset() {
        super.reset();
        points.clear();
        minX = -1;
        minY = -1;
        maxX = 0;
        maxY = 0;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.add(new PointF(x, y));

        if (minX == -1)
            minX = x;
        if (minY == -1)
            minY = y;

        if (x < minX) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }

        if (y < minY) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        // Only the end point is measured; the control point never widens the box.
        points.add(new PointF(x2, y2));
        if (minX == -1)
            minX = x2;
        if (minY == -1)
            minY = y2;

        if (x2 < minX) {
            minX = x2;
        } else if (x2 > maxX) {
            maxX = x2;
        }

        if (y2 < minY) {
            minY = y2;
        } else if (y2 > maxY) {
            maxY = y2;
        }
    }

    /**
     * Widens the box without touching the path or list; negative values never lower a minimum, and
     * a minimum still at -1 stays unset.
     */
    public void addPoint(float x, float y){
        if (x < minX && x >= 0)
            minX = x;
        else if (x > maxX)
            maxX = x;

        if (y < minY && y >= 0)
            minY = y;
        else if (y > maxY)
            maxY = y;
    }
}

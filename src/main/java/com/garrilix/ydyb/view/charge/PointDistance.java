/*
 * Euclidean distance between two points, computed in double and narrowed to float.
 */
package com.garrilix.ydyb.view.charge;

import android.graphics.PointF;

public class PointDistance {

    /**
     * 计算两点间的距离
     */
    public static float distance(PointF pointA, PointF pointB) {
        return (float) Math.sqrt(Math.pow(pointA.y - pointB.y, 2) + Math.pow(pointA.x - pointB.x, 2));
    }
}

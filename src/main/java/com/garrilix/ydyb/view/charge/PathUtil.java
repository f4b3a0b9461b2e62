package com.garrilix.ydyb.view.charge;

import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;

import com.garrilix.ydyb.bean.Bubble;

import java.util.List;

/** Points, curves and colours of the charging effects. */
final class PathUtil {
    private PathUtil() {
    }

    /**
     * The two points that lie dist from (cx, cy) along the direction angle, one halfWidth to each
     * side of it. With canvasY the direction is (cos, sin) on the canvas, else (cos, -sin).
     */
    static PointF[] circlePoints(float cx, float cy, double angle, double dist, double halfWidth, boolean canvasY) {
        double dx = Math.cos(angle);
        double dy = canvasY ? Math.sin(angle) : -Math.sin(angle);
        double mx = cx + dist * dx;
        double my = cy + dist * dy;
        return new PointF[]{
                new PointF((float) (mx - halfWidth * dy), (float) (my + halfWidth * dx)),
                new PointF((float) (mx + halfWidth * dy), (float) (my - halfWidth * dx))};
    }

    /**
     * A smooth curve through the points (cubic pieces whose handles follow the neighbouring
     * points, scaled by smoothness). It goes on from the path's last contour, or starts one.
     */
    static void addCurve(Path path, PointF[] pts, float smoothness) {
        if (path.isEmpty()) {
            path.moveTo(pts[0].x, pts[0].y);
        } else {
            path.lineTo(pts[0].x, pts[0].y);
        }
        for (int i = 0; i < pts.length - 1; i++) {
            PointF prev = pts[Math.max(i - 1, 0)];
            PointF from = pts[i];
            PointF to = pts[i + 1];
            PointF next = pts[Math.min(i + 2, pts.length - 1)];
            path.cubicTo(from.x + (to.x - prev.x) * smoothness, from.y + (to.y - prev.y) * smoothness,
                    to.x - (next.x - from.x) * smoothness, to.y - (next.y - from.y) * smoothness,
                    to.x, to.y);
        }
    }

    static void addBubble(List<Bubble> bubbles, float x, float y, float radius, float speedY, int alpha,
                          int color, float sizeRatio) {
        bubbles.add(new Bubble(x, y, radius, speedY, (alpha << 24) | (color & 0x00FFFFFF), sizeRatio));
    }

    /** The colour with the length as its alpha (kept in 0..255). */
    static int interpolateColor(int length, int color) {
        int alpha = Math.max(0, Math.min(255, length));
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Three points of an arc around (px, py) at the given distance: its start, middle and end,
     * from startDegrees over sweepDegrees.
     */
    static PointF[] arcPoints(int px, int py, float distance, float startDegrees, float sweepDegrees) {
        PointF[] points = new PointF[3];
        for (int i = 0; i < 3; i++) {
            double a = TrigUtil.toAngle(startDegrees + sweepDegrees * i / 2);
            points[i] = new PointF((float) (px + TrigUtil.cos(distance, a)), (float) (py + TrigUtil.sin(distance, a)));
        }
        return points;
    }
}

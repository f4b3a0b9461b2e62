package com.garrilix.ydyb.view.charge;

/**
 * Angles of the charging effects, in radians. sin and cos give the side of a right triangle: a
 * length times the sine or cosine of an angle.
 */
final class TrigUtil {
    private static final double FULL = Math.PI * 2;

    private TrigUtil() {
    }

    /**
     * The direction from a point to the wave centre that lies dx, dy away, with y counted upward:
     * (cos, -sin) of the result points from the centre to the point on the canvas.
     */
    static double angleFrom(float dx, double dy) {
        return Math.atan2(dy, -dx);
    }

    /**
     * The direction from the centre to a point that lies dx, dy away from it (canvas y downward):
     * (cos, sin) of the result points from the centre to the point.
     */
    static double angle(float dx, float dy) {
        return Math.atan2(-dy, -dx);
    }

    /** The same angle in [0, 2π). */
    static double normalizeAngle(double angle) {
        double a = angle % FULL;
        return a < 0 ? a + FULL : a;
    }

    static double sin(double length, double angle) {
        return length * Math.sin(angle);
    }

    static double cos(double length, double angle) {
        return length * Math.cos(angle);
    }

    /** Degrees to the unit of these angles. */
    static double toAngle(float degrees) {
        return Math.toRadians(degrees);
    }
}

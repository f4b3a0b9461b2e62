/*
 * Draws an arc shape around a pivot, rotating the canvas by an amount that changes in a stepped
 * cycle. setup must run first: it fixes the pivot, builds the fixed outer curve and takes the
 * inner curve's end anchors from the same points. update copies the outer curve into drawPath and
 * appends an inner curve whose middle anchor swings out and back. draw advances the rotation and
 * paints drawPath. updateLength moves currentLength up and down, but the color changes only when
 * setColor is called.
 */
package com.garrilix.ydyb.view.charge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

public class RotatingArc {
    /**
     * innerPoints shares its two end anchors with outerPoints, swapped, and owns only its middle
     * point.
     */
    private PointF[] outerPoints = new PointF[3];
    private PointF[] innerPoints = new PointF[3];
    private Path outerPath;
    private float lineSmoothness;
    private int pivotX;
    private int pivotY;
    private float baseAngle;
    private double angleRange;
    private float radius;
    private float strokeWidth;
    private float minRotation;
    private float maxRotation;
    private float maxRotationLimit;
    /**
     * phase is the offset added to baseAngle for the middle inner anchor; arcExpanded records
     * which way it is moving.
     */
    private float sweep;
    private float phase;
    private boolean arcExpanded;
    private Path drawPath;
    private float rotation;
    private int color;
    /**
     * currentLength is stepped by updateLength and feeds the color interpolation.
     */
    private int currentLength;
    private int step;
    private int peakLength;
    private int startLength;
    private int targetAngle;
    /**
     * offsetAngle is how far rotation steps have exceeded radius so far in a burst; expanding says
     * whether the burst is still growing.
     */
    private float offsetAngle;
    private boolean reversing;
    private boolean expanding;

    public RotatingArc(Builder builder) {
        // The ratio must stay below 1 so minRotation stays positive for a positive radius. For
        // example, radius 10 and ratio 0.3 give step sizes 7 and 13 around the normal step of 10.
        // setup's own radius parameter does not change this field.
        if (builder.rotationRatio >= 1f) {
            throw new IllegalArgumentException("radio_dVal >= 1");
        }
        this.step = builder.step;
        this.startLength = builder.startLength;
        this.currentLength = this.startLength;
        this.peakLength = builder.peakLength;
        // The color is fixed from the starting length; later length changes show only after
        // setColor.
        this.color = PathUtil.interpolateColor(currentLength, builder.color);
        this.targetAngle = builder.targetAngle;
        this.sweep = builder.sweep;
        this.maxRotation = builder.maxRotation;
        this.radius = builder.radius;
        this.strokeWidth = builder.strokeWidth;
        this.lineSmoothness = builder.lineSmoothness;
        this.minRotation = radius * (1 - builder.rotationRatio);
        this.maxRotationLimit = radius * (1 + builder.rotationRatio);
        this.outerPath = new Path();
        this.drawPath = new Path();
    }

    /**
     * Places the middle anchor from baseAngle + phase and angleRange, then steps phase. It grows
     * by strokeWidth until it reaches sweep, then shrinks by half that until it drops below sweep
     * / 2, then repeats. For example, sweep 10 and strokeWidth 3 give 0, 3, 6, 9, 12, flip, 10.5,
     * 9, 7.5, 6, 4.5, flip.
     */
    private void updateInnerPoints() {
        if (innerPoints[1] == null) {
            innerPoints[1] = new PointF();
        }
        double x = pivotX + TrigUtil.cos(baseAngle + phase, angleRange);
        double y = pivotY + TrigUtil.sin(baseAngle + phase, angleRange);

        innerPoints[1].set((float) x, (float) y);

        if (!arcExpanded) {
            if (phase < sweep) {
                phase += strokeWidth;
            } else {
                arcExpanded = true;
            }
        } else {
            float sa = sweep / 2;
            if (phase > sa) {
                phase -= strokeWidth / 2;
                if (phase < sa) {
                    arcExpanded = false;
                }
            }
        }
    }

    public void setColor(int color) {
        this.color = PathUtil.interpolateColor(currentLength, color);
    }

    /**
     * Each call sets rotation to a step plus the previous rotation mod 360, so the arc keeps
     * turning. Normally the step is radius. Near targetAngle a burst begins: for example, radius
     * 10, limits 7 and 13 and maxRotation 9 give offsets 3, 6, 9, 6, 3, 0 with steps 13, 13, 13,
     * 7, 7, 7, then normal steps resume.
     */
    public void draw(Canvas canvas, Paint paint) {
        if (offsetAngle == 0) {
            if (Math.abs(rotation - targetAngle) < radius) {
                offsetAngle = maxRotationLimit - radius;
                rotation = maxRotationLimit + rotation % 360;
                expanding = true;
            } else {
                rotation = radius + rotation % 360;
            }
        } else if (expanding) {
            if (offsetAngle + (maxRotationLimit - radius) > maxRotation) {
                offsetAngle -= radius - minRotation;
                rotation = minRotation + rotation % 360;
                expanding = false;
            } else {
                offsetAngle = offsetAngle + maxRotationLimit - radius;
                rotation = maxRotationLimit + rotation % 360;
            }
        } else {
            if (offsetAngle - (radius - minRotation) < 0) {
                offsetAngle = 0;
                rotation = radius + rotation % 360;
            } else {
                offsetAngle -= (radius - minRotation);
                rotation = minRotation + rotation % 360;
            }
        }
        paint.setColor(color);
        // save and restore keep this arc's rotation from affecting later drawing on the canvas.
        canvas.save();
        canvas.rotate(rotation, pivotX, pivotY);
        canvas.drawPath(drawPath, paint);
        canvas.restore();

    }

    /**
     * setup must have run so that innerPoints has both end anchors.
     */
    public void update() {
        drawPath.reset();
        drawPath.addPath(outerPath);
        updateInnerPoints();
        PathUtil.addCurve(drawPath, innerPoints, lineSmoothness);
    }

    /**
     * Climbs by step to peakLength, then descends until below the midpoint of peak and start. For
     * example, start 10, peak 30 and step 5 give 15, 20, 25, 30, 30, 25, 20, 15, 15, 20…; the
     * calls that flip direction leave the length unchanged.
     */
    public void updateLength() {
        if (!reversing) {
            if (currentLength < peakLength) {
                currentLength += step;
            } else {
                reversing = true;
            }
        } else {
            if (currentLength < (peakLength + startLength) / 2) {
                reversing = false;
            } else {
                currentLength -= step;
            }
        }
    }

    /**
     * Both the outer curve and angleRange use this call's radius and strokeWidth. The inner
     * curve's ends are outerPoints[2] and [0], so it runs opposite to the outer curve, and the
     * first middle anchor is placed at once.
     */
    public void setup(int pivotX, int pivotY, float baseAngle, float radius, float strokeWidth) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.baseAngle = baseAngle;
        this.angleRange = TrigUtil.toAngle(radius + strokeWidth / 2);
        this.outerPoints = PathUtil.arcPoints(pivotX, pivotY, baseAngle, radius, strokeWidth);
        this.innerPoints[0] = outerPoints[2];
        this.innerPoints[2] = outerPoints[0];
        updateInnerPoints();
        PathUtil.addCurve(outerPath, outerPoints, lineSmoothness);
    }

    /**
     * Only rotationRatio is checked; lineSmoothness and color come from fields inherited from
     * BaseBuilder.
     */
    static class Builder extends BaseBuilder<Builder> {
        private int step;
        private int peakLength;
        private int startLength;
        private int targetAngle;
        private float sweep;
        private float maxRotation;
        private float rotationRatio;
        private float radius;
        private float strokeWidth;

        public Builder setStep(int step) {
            this.step = step;
            return this;
        }

        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        public RotatingArc build() {
            return new RotatingArc(this);
        }

        public Builder setStartLength(int startLength) {
            this.startLength = startLength;
            return this;
        }

        public Builder setSweep(float sweep) {
            this.sweep = sweep;
            return this;
        }

        public Builder setMaxRotation(float maxRotation) {
            this.maxRotation = maxRotation;
            return this;
        }

        public Builder setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;

            return this;
        }

        public Builder setRotationRatio(float rotationRatio) {
            this.rotationRatio = rotationRatio;
            return this;
        }

        public Builder setTargetAngle(int targetAngle) {
            this.targetAngle = targetAngle;

            return this;
        }

        public Builder setPeakLength(int peakLength) {
            this.peakLength = peakLength;
            return this;
        }

    }
}

/*
 * Animates bubbles that start below 2 * centerY and move up by their speed. As a bubble nears
 * either a central circle (radius waveAmplitude) or a wave circle (radius waterLevel around the
 * wave center), it is drawn joined to that circle by a curved neck. Callers repeatedly call
 * spawnBubble to maybe add a bubble, update to cull, move, shrink and rebuild each outline, and
 * draw to paint the outlines. update writes one Path per bubble into bubblePaths, and draw paints
 * only bubbles that have one, so a bubble spawned but not yet updated is not drawn. reset empties
 * both collections.
 */
package com.garrilix.ydyb.view.charge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.garrilix.ydyb.bean.Bubble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BubbleRenderer {
    /**
     * Live bubbles. update removes from this list while iterating it by index.
     */
    public List<Bubble> bubbles = new ArrayList<>();
    private int centerX;
    private int centerY;
    private float waveCenterX;
    private double waveCenterY;
    private Random random;
    private float minBubbleRadius;
    private float maxBubbleRadius;
    private float speedDecay;
    private float minBubbleSpeedY;
    private float maxBubbleSpeedY;
    private int maxBubbleCount;
    private int bubbleColor;
    private float waveAmplitude;
    private float lineSmoothness;
    private float waterLevel;
    private float maxSizeRatio;
    /**
     * Outline cached per bubble, cleared and refilled on each update and dropped when the bubble
     * is culled. As a HashMap, lookups go through Bubble's equals and hashCode.
     */
    private Map<Bubble, Path> bubblePaths = new HashMap<>();
    /**
     * Seven scratch anchors reused for every neck. Slots 0, 1, 2, 4, 5 and 6 are replaced by
     * PointF objects returned from PathUtil.circlePoints, so slot 3 is the only one filled in
     * place and needs the object created in the constructor.
     */
    private PointF[] anchorPoints = new PointF[7];

    /**
     * Rejects a builder with no Random, a lineSmoothness that is not positive, or radius or speed
     * ranges whose max is not above their min; spawnBubble draws from both ranges.
     */
    public BubbleRenderer(Builder builder) {
        if (builder.random == null) {
            throw new NullPointerException("builder.rd == null");
        }
        if (builder.lineSmoothness <= 0) {
            throw new IllegalArgumentException("lineSmoothness <= 0");
        }
        if (builder.maxBubbleRadius <= builder.minBubbleRadius) {
            throw new IllegalArgumentException("builder.maxBubbleRadius <= builder.minBubbleRadius");
        }
        if (builder.maxBubbleSpeedY <= builder.minBubbleSpeedY) {
            throw new IllegalArgumentException("builder.maxBubbleSpeedY <= builder.minBubbleSpeedY");
        }
        this.random = builder.random;
        this.lineSmoothness = builder.lineSmoothness;
        this.minBubbleRadius = builder.minBubbleRadius;
        this.maxBubbleRadius = builder.maxBubbleRadius;
        this.speedDecay = builder.speedDecay;
        this.maxSizeRatio = builder.maxSizeRatio;
        this.minBubbleSpeedY = builder.minBubbleSpeedY;
        this.maxBubbleSpeedY = builder.maxBubbleSpeedY;
        this.maxBubbleCount = builder.maxBubbleCount;
        this.bubbleColor = builder.color;
        this.centerX = builder.centerX;
        this.centerY = builder.centerY;
        this.waveAmplitude = builder.waveAmplitude;
        this.waveCenterX = builder.waveCenterX;
        this.waveCenterY = builder.waveCenterY;
        this.waterLevel = builder.waterLevel;
        for (int i = 0; i < anchorPoints.length; i++) {
            anchorPoints[i] = new PointF();
        }
    }

    /**
     * judge whether the bubble has reached the central circle
     *
     * @param bubble the bubble
     * @return reached the center or not
     */
    private boolean hasReachedCenter(Bubble bubble) {
        // Example: with waveAmplitude 50 and radius 10, a bubble whose center is within 60 of
        // (centerX, centerY) counts as reached, and update culls it.
        return distance(centerX, centerY, bubble.getX(), bubble.getY()) <= waveAmplitude + bubble.getRadius();
    }

    /**
     * rebuild the bubble path; close to the center or the wave the bubble is joined to it by curves
     *
     * @param bubble               the bubble to update path
     * @param path                 drawPath to update
     * @param distanceToWaveCenter distance from the bubble to the wave center
     * @param distanceToCenter     distance from the bubble to the center
     */
    private void updateBubblePath(Bubble bubble, Path path,
                                  double distanceToWaveCenter, double distanceToCenter) {
        // The bubble circle is always added; the branches below can only append a neck after it.
        path.addCircle(bubble.getX(),bubble.getY(),bubble.getRadius(), Path.Direction.CCW);

        // The central neck is used when distanceToCenter lies in [waveAmplitude + r, waveAmplitude
        // + 2r); for example, waveAmplitude 50 and r 10 give [60, 70). Otherwise the wave neck is
        // tried.
        if (!(distanceToCenter >= waveAmplitude + bubble.getRadius() &&
                distanceToCenter < waveAmplitude + bubble.getRadius() + bubble.getRadius())) {
            // The wave band is narrower: [waterLevel + r, waterLevel + 1.5r) from the wave center.
            // Outside it, the else branch gives the bubble back its original speed, undoing any
            // slowdown.
            if (distanceToWaveCenter >= waterLevel + bubble.getRadius() &&
                    distanceToWaveCenter < waterLevel + bubble.getRadius() + bubble.getRadius() / 2) {
                float mr = bubble.getRadius() / 2;
                float baseR = bubble.getRadius() / 3;
                // Only bubbles faster than the middle of the speed range are slowed, by the factor
                // 1 - k². For example, speedDecay 0.5 keeps 0.75 of the speed. This repeats on
                // every update while the bubble stays in the band.
                if (bubble.getSpeedY() > (minBubbleSpeedY + maxBubbleSpeedY) / 2) {
                    float speedY = bubble.getSpeedY();
                    float k = speedDecay;
                    bubble.setSpeedY(speedY * (1 - k * k));
                }
                double angle = TrigUtil.angleFrom(waveCenterX - bubble.getX(), waveCenterY - bubble.getY());
                double normalizedAngle = TrigUtil.normalizeAngle(angle);
                double sinValue = TrigUtil.sin(mr, angle);
                // Since dd = dr * waveStrength / sinValue, the ratio dd / dr used for r and innerR
                // equals waveStrength / sinValue, so speedY cancels out of both widths.
                double dr = sinValue / bubble.getSpeedY();
                double waveStrength = TrigUtil.sin(distanceToWaveCenter - waterLevel - bubble.getRadius(), angle);
                double dd = dr * waveStrength / sinValue;
                // Anchor 3 is the tip of the neck: the point at distance waterLevel from the wave
                // center along angle.
                anchorPoints[3].x = (float) (waveCenterX + TrigUtil.cos(waterLevel, angle));
                anchorPoints[3].y = (float) (waveCenterY - TrigUtil.sin(waterLevel, angle));
                // r is the half-width where the neck meets the wave circle. A is then the distance
                // along the axis at which a chord of that half-width meets a circle of radius
                // waterLevel, by Pythagoras.
                double r = bubble.getRadius() - baseR * dd / dr;
                double A = Math.sqrt(Math.pow(waterLevel, 2) - Math.pow(r, 2));
                PointF[] points = PathUtil.circlePoints(waveCenterX, (float) waveCenterY,
                        normalizedAngle, A, r, false);
                anchorPoints[4] = points[0];
                anchorPoints[2] = points[1];

                // innerR is the half-width where the neck meets the bubble. A becomes the axis
                // distance of that chord on the bubble's own circle, measured from the wave
                // center.
                float innerR = (float) (bubble.getRadius() - dd * bubble.getRadius() / (dr * 2));
                A = Math.pow(bubble.getRadius(), 2) - Math.pow(innerR, 2);
                A = distanceToWaveCenter - Math.sqrt(A);
                points = PathUtil.circlePoints(waveCenterX, (float) waveCenterY, normalizedAngle, A, innerR, false);
                anchorPoints[6] = points[0];
                anchorPoints[0] = points[1];

                // Middle anchors 1 and 5 sit a fixed fraction of the gap between the wave surface
                // and the bubble's near edge, and their half-width is scaled by the same fraction.
                A = waterLevel + (distanceToWaveCenter - waterLevel - bubble.getRadius()) * 0.55191502449f;
                points = PathUtil.circlePoints(waveCenterX, (float) waveCenterY, normalizedAngle, A, r * 0.55191502449f, false);
                anchorPoints[5] = points[0];
                anchorPoints[1] = points[1];

                // Appends the seven anchors as one smoothed curve to the path that already holds
                // the circle.
                PathUtil.addCurve(path, anchorPoints, lineSmoothness);
            } else {
                bubble.setSpeedY(bubble.getOriginalSpeedY());
            }
        } else {
            //close to the central circle: join the bubble to it
            if (bubble.getRadius() >= minBubbleRadius) {
                float mr = bubble.getRadius();
                float baseR = bubble.getRadius();
                // Speed falls by the factor speedDecay on each update until it is at or below
                // minBubbleSpeedY; for example, speedDecay 0.9 takes a speed of 4 to 3.6.
                if (bubble.getSpeedY() > minBubbleSpeedY) {
                    bubble.setSpeedY(bubble.getSpeedY() * speedDecay);
                }
                double angle = TrigUtil.angle(centerX - bubble.getX(), centerY - bubble.getY());
                double normalizedAngle = TrigUtil.normalizeAngle(angle);
                double sinValue = TrigUtil.sin(mr, angle);
                double dr = sinValue / bubble.getSpeedY();
                // mr equals the radius here, so the first argument runs from 0 at distanceToCenter
                // = waveAmplitude + 2r up to r at waveAmplitude + r: the neck strengthens as the
                // bubble closes in.
                double waveStrength = TrigUtil.sin((waveAmplitude + bubble.getRadius() + mr) - distanceToCenter, angle);
                double dd = dr * waveStrength / sinValue;
                anchorPoints[3].x = (float) (centerX + TrigUtil.cos(waveAmplitude, angle));
                anchorPoints[3].y = (float) (centerY + TrigUtil.sin(waveAmplitude, angle));
                // Unlike the wave branch, the half-width grows toward the circle: it is the radius
                // plus a share of baseR.
                float r = (float) (bubble.getRadius() + baseR * dd / dr);
                double A = Math.pow(waveAmplitude, 2.0) - Math.pow(r, 2.0);
                PointF[] points = PathUtil.circlePoints(centerX, centerY, normalizedAngle, Math.sqrt(A), r, true);
                // The returned pair fills slots 2 and 4 in the reverse order from the wave branch,
                // matching the true flag passed to circlePoints.
                anchorPoints[2] = points[0];
                anchorPoints[4] = points[1];

                float innerR = (float) (bubble.getRadius() / 2.0f + dd * bubble.getRadius() / (dr * 2));
                A = Math.pow(bubble.getRadius(), 2) - Math.pow(innerR, 2);
                A = distanceToCenter - Math.sqrt(A);
                points = PathUtil.circlePoints(centerX, centerY, normalizedAngle, A, innerR, true);
                anchorPoints[0] = points[0];
                anchorPoints[6] = points[1];

                A = waveAmplitude + (distanceToCenter - waveAmplitude - bubble.getRadius()) * 0.55191502449f;
                points = PathUtil.circlePoints(centerX, centerY, normalizedAngle, A, r * 0.55191502449f, true);
                anchorPoints[1] = points[0];
                anchorPoints[5] = points[1];

                PathUtil.addCurve(path, anchorPoints, lineSmoothness);

                // From now on update stops shrinking this bubble; this class never clears the
                // flag.
                bubble.setUnAccessible(true);
            }
        }
    }

    /**
     * Reuses and clears the bubble's cached Path, or creates and caches one on first use. It then
     * passes both distances on so the outline is rebuilt.
     */
    private void updateBubble(Bubble bubble) {
        Path bubblePath = bubblePaths.get(bubble);
        if (bubblePath == null) {
            bubblePath = new Path();
            bubblePaths.put(bubble, bubblePath);
        } else {
            bubblePath.reset();
        }
        updateBubblePath(bubble, bubblePath,
                distance(bubble.getX(), bubble.getY(), waveCenterX, (float) waveCenterY),
                distance(bubble.getX(), bubble.getY(), centerX, centerY));
    }

    /**
     * The float result of PointDistance is widened to double.
     */
    private double distance(float x1, float y1, float x2, float y2) {
        return PointDistance.distance(new PointF(x1, y1), new PointF(x2, y2));
    }

    /**
     * Culling is checked before moving, so a bubble that crosses into the center or below
     * minBubbleRadius during this pass is drawn once more and removed on the next pass.
     */
    public void update() {
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble bubble = bubbles.get(i);
            if ((bubble.getRadius() < minBubbleRadius) || hasReachedCenter(bubble)) {
                bubbles.remove(bubble);
                if (bubblePaths.containsKey(bubble)) {
                    bubblePaths.remove(bubble);
                }
                // Stepping i back keeps the element that slid into slot i from being skipped.
                i--;
            } else {
                bubble.setY(bubble.getY() - bubble.getSpeedY());
                //bubbles not yet joined to the center keep shrinking
                if (!bubble.isUnAccessible()) {
                    // sizeRatio is the shrink per update. For example, radius 20 with sizeRatio
                    // 0.5 drops below minBubbleRadius 10 after 21 updates if the bubble is never
                    // joined.
                    bubble.setRadius(bubble.getRadius() - bubble.getSizeRatio());
                }
                updateBubble(bubble);

            }
        }
    }

    /**
     * add bubble
     */
    public void spawnBubble() {
        // maxBubbleCount caps the live bubbles. At or above it, no random roll is made.
        if (bubbles.size() >= maxBubbleCount) {
            return;
        }
        //a bubble is spawned with a 1/8 chance
        if (random.nextBoolean() || random.nextBoolean() || random.nextBoolean()) {
            return;
        }
        // nextInt(127) yields 0..126, so alpha is 127..253.
        int alpha = 127 + random.nextInt(127);
        // The span is truncated to int: min 10 and max 25.5 give nextInt(15), so radii 10..24. A
        // span under 1 gives a bound of 0, and nextInt throws IllegalArgumentException.
        float radius = minBubbleRadius + random.nextInt((int) (maxBubbleRadius - minBubbleRadius));
        // Keeps the whole bubble inside centerX ± waterLevel. For example, centerX 200, waterLevel
        // 100 and radius 10 give x in 110..289. waterLevel must exceed the radius for the bound to
        // be positive.
        float x = centerX - waterLevel + radius +
                random.nextInt((int) (2 * (waterLevel - radius)));
        float y = centerY * 2 + radius;
        // Speed is uniform in [min, max), and sizeRatio below is uniform in [0, maxSizeRatio).
        float speedY = minBubbleSpeedY + random.nextFloat() * (maxBubbleSpeedY - minBubbleSpeedY);
        float sizeRatio = maxSizeRatio * random.nextFloat();
        PathUtil.addBubble(bubbles, x, y, radius, speedY, alpha, bubbleColor, sizeRatio);
    }

    /**
     * The paint's color is overwritten for each bubble and is left set to the last one drawn.
     */
    public void draw(Canvas canvas, Paint paint) {
        for (int i = 0; i < bubbles.size(); i++) {
            Bubble bubble = bubbles.get(i);
            paint.setColor(bubble.getColor());
            Path bubblePath = bubblePaths.get(bubble);
            if (bubblePath != null) {
                canvas.drawPath(bubblePath, paint);
            }
        }
    }

    /**
     * The new color applies only to bubbles spawned afterwards; every other Builder setting stays.
     */
    public void reset(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        bubblePaths.clear();
        bubbles.clear();
    }

    /**
     * Unset numbers stay 0, so random, lineSmoothness and both ranges must be set or the
     * constructor throws. lineSmoothness and color are read from fields inherited from
     * BaseBuilder.
     */
    static class Builder extends BaseBuilder<Builder> {
        private int maxBubbleCount;
        private int centerX;
        private int centerY;
        private float waveAmplitude;
        private Random random;
        private float waveCenterX;
        private double waveCenterY;
        private float minBubbleRadius;
        private float maxBubbleRadius;
        private float speedDecay;
        private float maxSizeRatio;
        private float maxBubbleSpeedY;
        private float minBubbleSpeedY;
        private float waterLevel;

        public Builder setWaveCenterX(float waveCenterX) {
            this.waveCenterX = waveCenterX;
            return this;
        }

        public Builder setRandom(Random random) {
            this.random = random;
            return this;
        }

        public Builder setMaxBubbleCount(int maxBubbleCount) {
            this.maxBubbleCount = maxBubbleCount;
            return this;
        }

        public Builder setMinBubbleRadius(float minBubbleRadius) {
            this.minBubbleRadius = minBubbleRadius;
            return this;
        }

        public Builder setWaveCenterY(double waveCenterY) {
            this.waveCenterY = waveCenterY;
            return this;
        }

        public Builder setMinBubbleSpeedY(float minBubbleSpeedY) {
            this.minBubbleSpeedY = minBubbleSpeedY;
            return this;
        }


        public BubbleRenderer build() {
            return new BubbleRenderer(this);
        }

        public Builder setWaterLevel(float waterLevel) {
            this.waterLevel = waterLevel;
            return this;
        }

        public Builder setCenterX(int centerX) {
            this.centerX = centerX;
            return this;
        }

        public Builder setMaxBubbleRadius(float maxBubbleRadius) {
            this.maxBubbleRadius = maxBubbleRadius;
            return this;
        }

        public Builder setMaxSizeRatio(float maxSizeRatio) {
            this.maxSizeRatio = maxSizeRatio;
            return this;
        }

        public Builder setWaveAmplitude(float waveAmplitude) {
            this.waveAmplitude = waveAmplitude;
            return this;
        }

        public Builder setCenterY(int centerY) {
            this.centerY = centerY;
            return this;

        }

        public Builder setSpeedDecay(float speedDecay) {
            this.speedDecay = speedDecay;
            return this;
        }

        public Builder setMaxBubbleSpeedY(float maxBubbleSpeedY) {
            this.maxBubbleSpeedY = maxBubbleSpeedY;
            return this;
        }


    }
}

/*
 * Follows a single bubble from a seeded renderer frame by frame. Random(7) makes spawning
 * repeatable, and spawnBubble is called until a bubble exists. On each update, whenever the bubble
 * lies in a band just outside the pool or the centre circle, every anchor point must be finite and
 * anchors[3] must lie on that circle, closer to the bubble than the circle's centre is. The loop
 * ends once the bubble is removed or after 400 frames.
 */
package com.garrilix.ydyb.view.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.garrilix.ydyb.bean.Bubble;

import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A bubble leaves the pool, is joined to the centre circle by a neck facing it, and goes when it arrives. */
@RunWith(RobolectricTestRunner.class)
public class BubbleRendererTest {

    @Test
    public void bubbleJoinsPoolThenCentreAndIsRemoved() {
        // View 400x800: centre circle r 80 at (200, 400); pool r 60 around (200, 830).
        BubbleRenderer renderer = new BubbleRenderer.Builder().setRandom(new Random(7))
                .setCenterX(200).setCenterY(400).setWaveAmplitude(80)
                .setWaveCenterX(200).setWaveCenterY(830).setWaterLevel(60)
                .setMinBubbleRadius(6).setMaxBubbleRadius(18).setMinBubbleSpeedY(3).setMaxBubbleSpeedY(6)
                .setSpeedDecay(0.85f).setMaxSizeRatio(0.01f).setMaxBubbleCount(1)
                .setColor(0xFF44D7B6).setLineSmoothness(0.2f).build();
        while (renderer.bubbles.isEmpty()) renderer.spawnBubble();
        Bubble bubble = renderer.bubbles.get(0);
        // The mask drops the alpha byte and compares only the RGB part of the colour.
        assertEquals(0x44D7B6, bubble.getColor() & 0xFFFFFF);
        boolean pooled = false;
        for (int frame = 0; frame < 400 && renderer.bubbles.contains(bubble); frame++) {
            renderer.update();
            PointF[] anchors = ReflectionHelpers.getField(renderer, "anchorPoints");
            double toCentre = Math.hypot(bubble.getX() - 200, bubble.getY() - 400);
            double toPool = Math.hypot(bubble.getX() - 200, bubble.getY() - 830);
            // The bands run from just touching the circle to one radius out for the centre, and to
            // half a radius out for the pool. For a radius of 10 that is 90 to 100 from the centre
            // and 70 to 75 from the pool.
            boolean centreBand = toCentre >= 80 + bubble.getRadius() && toCentre < 80 + 2 * bubble.getRadius();
            boolean poolBand = toPool >= 60 + bubble.getRadius() && toPool < 60 + 1.5 * bubble.getRadius();
            if (centreBand || poolBand) {
                pooled |= poolBand;
                for (PointF p : anchors) assertTrue(Float.isFinite(p.x) && Float.isFinite(p.y));
                // The neck's middle point sits on the circle, on the bubble's side.
                double cy = centreBand ? 400 : 830;
                // A tolerance of 0.5 px allows for float rounding of the anchor point.
                assertEquals(centreBand ? 80 : 60, Math.hypot(anchors[3].x - 200, anchors[3].y - cy), 0.5);
                // A point nearer to the bubble than the circle's centre is sits on the bubble's
                // side of the circle.
                assertTrue(Math.hypot(anchors[3].x - bubble.getX(), anchors[3].y - bubble.getY())
                        < Math.hypot(200 - bubble.getX(), cy - bubble.getY()));
            }
        }
        // Requires that the bubble was seen near the pool at least once, so the pool neck was
        // really checked.
        assertTrue(pooled);
        assertTrue(bubble.isUnAccessible());
        assertTrue(renderer.bubbles.isEmpty());
    }
}

/*
 * Draws a charging animation that advances itself one frame at a time. onSizeChanged derives every
 * size from the view's dimensions and rebuilds the bubble renderer and the three arcs. onDraw
 * first advances and draws the bubbles and arcs, then paints the level circle and percentage over
 * them, and schedules the next frame about 16 ms later. The loop continues only while the view is
 * attached and visible.
 */
package com.garrilix.ydyb.view.charge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The charging effect over the charge animation: bubbles rise from a pool at the bottom, are drawn
 * into the central circle that shows the battery level, and arcs turn and pulse around that circle.
 * Each drawn frame moves the effect one step on and asks for the next frame.
 */
public class HwChargingView extends View {
    private static final int COLOR = Color.parseColor("#44D7B6");
    /**
     * About 60 frames per second.
     */
    private static final long FRAME_MS = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RotatingArc> arcs = new ArrayList<>();
    private BubbleRenderer bubbleRenderer;
    private int progress;
    private float circleRadius;
    private float poolRadius;
    private float poolCenterY;

    public HwChargingView(Context context) {
        this(context, null);
    }

    public HwChargingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /** The battery level shown in the circle, in percent. */
    public void setProgress(int percent) {
        // Clamps to 0–100, so 150 shows as 100% and -5 as 0%.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cx = w / 2;
        int cy = h / 2;
        // Worked example for a 500×800 view: circle radius 100, pool radius 75, pool centre at y
        // 837.5, text size 50.
        circleRadius = Math.min(w, h) * 0.2f;
        poolRadius = circleRadius * 0.75f;
        // Puts the pool's centre half its radius below the bottom edge. Only its top shows: 37.5
        // px for a pool radius of 75.
        poolCenterY = h + poolRadius * 0.5f;
        textPaint.setTextSize(circleRadius * 0.5f);
        // Old arcs and bubbles are dropped on every resize. Below the threshold they stay empty,
        // and onDraw then shows only the circle and the figure.
        arcs.clear();
        bubbleRenderer = null;
        // Whole-pixel bubble radii need a circle of some size.
        if (circleRadius < 20) {
            return;
        }
        bubbleRenderer = new BubbleRenderer.Builder()
                .setRandom(new Random())
                .setCenterX(cx)
                .setCenterY(cy)
                .setWaveAmplitude(circleRadius)
                .setWaveCenterX(cx)
                .setWaveCenterY(poolCenterY)
                .setWaterLevel(poolRadius)
                .setMinBubbleRadius(circleRadius * 0.08f)
                .setMaxBubbleRadius(circleRadius * 0.22f)
                .setMinBubbleSpeedY(h / 300f)
                .setMaxBubbleSpeedY(h / 120f)
                .setSpeedDecay(0.85f)
                .setMaxSizeRatio(circleRadius * 0.002f)
                .setMaxBubbleCount(12)
                .setColor(COLOR)
                .setLineSmoothness(0.2f)
                .build();
        // Three arcs spaced evenly around the circle, starting at 0, 120 and 240 degrees; each
        // gets a slightly larger setRadius value (2, 3, 4).
        for (int i = 0; i < 3; i++) {
            RotatingArc arc = new RotatingArc.Builder()
                    .setRadius(2f + i)
                    .setRotationRatio(0.5f)
                    .setMaxRotation(90f)
                    .setTargetAngle(120 * i)
                    .setSweep(circleRadius * 0.15f)
                    .setStrokeWidth(circleRadius * 0.01f)
                    .setStartLength(120)
                    .setPeakLength(255)
                    .setStep(5)
                    .setColor(COLOR)
                    .setLineSmoothness(0.2f)
                    .build();
            // The arc lies just outside the circle: distance, start angle and sweep in degrees.
            arc.setup(cx, cy, circleRadius * 1.12f, 120 * i, 70f);
            arcs.add(arc);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(COLOR);
        if (bubbleRenderer != null) {
            canvas.drawCircle(cx, poolCenterY, poolRadius, paint);
            // The order matters: spawn new bubbles, move them all, then draw them.
            bubbleRenderer.spawnBubble();
            bubbleRenderer.update();
            bubbleRenderer.draw(canvas, paint);
        }
        for (RotatingArc arc : arcs) {
            arc.updateLength();
            arc.setColor(COLOR);
            arc.update();
            arc.draw(canvas, paint);
        }
        // The paint was just passed to the bubble and arc draw calls, so its colour is set again
        // before the circle. The circle is drawn last so it covers whatever bubbles and arcs reach
        // the centre.
        paint.setColor(COLOR);
        canvas.drawCircle(cx, cy, circleRadius, paint);
        // Ascent is negative, so subtracting half of descent plus ascent centres the text
        // vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // Stops the frame loop once the view is detached or no longer visible; something must
        // invalidate the view again to restart it.
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_MS);
        }
    }
}

package com.garrilix.ydyb.bean;

/**
 * One rising bubble of the charging animation. BubbleRenderer keys its paths by the bubble object
 * itself, so equals and hashCode stay those of Object.
 */
public class Bubble {
    private final float x;
    private float y;
    private float radius;
    private float speedY;
    private final float originalSpeedY;
    /** The fill colour, alpha included. */
    private final int color;
    /** How much the radius shrinks on each frame. */
    private final float sizeRatio;
    /** Set once the bubble is joined to the central circle. */
    private boolean unAccessible;

    public Bubble(float x, float y, float radius, float speedY, int color, float sizeRatio) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.speedY = speedY;
        this.originalSpeedY = speedY;
        this.color = color;
        this.sizeRatio = sizeRatio;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getSpeedY() {
        return speedY;
    }

    public void setSpeedY(float speedY) {
        this.speedY = speedY;
    }

    public float getOriginalSpeedY() {
        return originalSpeedY;
    }

    public int getColor() {
        return color;
    }

    public float getSizeRatio() {
        return sizeRatio;
    }

    public boolean isUnAccessible() {
        return unAccessible;
    }

    public void setUnAccessible(boolean unAccessible) {
        this.unAccessible = unAccessible;
    }
}

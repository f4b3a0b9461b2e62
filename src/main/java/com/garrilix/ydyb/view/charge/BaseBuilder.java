package com.garrilix.ydyb.view.charge;

/**
 * What the builders of the charging effects share: the colour and how smooth their curves are
 * (see PathUtil.addCurve).
 */
abstract class BaseBuilder<T extends BaseBuilder<T>> {
    int color;
    float lineSmoothness;

    @SuppressWarnings("unchecked")
    public T setColor(int color) {
        this.color = color;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setLineSmoothness(float lineSmoothness) {
        this.lineSmoothness = lineSmoothness;
        return (T) this;
    }
}

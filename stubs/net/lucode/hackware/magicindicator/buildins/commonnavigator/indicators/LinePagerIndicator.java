/*
 * Draws a 3dp bar at the bottom, under the selected title only; the library also rounds and
 * animates it between titles and changes colour with the page, which this stub does not.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MagicIndicator's LinePagerIndicator (net.lucode.hackware, served by no registry): a
 * line under the selected title, as wide as its text (MODE_WRAP_CONTENT) or as the title
 * (MODE_MATCH_EDGE).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private List<PositionData> positions = new ArrayList<>();
    private int selected;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** The first colour is the line's. */
    public void setColors(Integer... colors) {
        if (colors.length > 0) paint.setColor(colors[0]);
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected < 0 || selected >= positions.size()) return;
        PositionData data = positions.get(selected);
        float left = mode == MODE_WRAP_CONTENT ? data.mContentLeft : data.mLeft;
        float right = mode == MODE_WRAP_CONTENT ? data.mContentRight : data.mRight;
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}

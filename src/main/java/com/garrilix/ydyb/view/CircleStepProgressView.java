/*
 * Draws a circular progress ring: a filled disc, a full background ring and a round-capped arc
 * starting at the bottom of the circle (90 degrees) and sweeping clockwise by percentage × 3.6
 * degrees. Every size is derived from half the width, and onMeasure forces the view square so the
 * circle fits the measured width. The arc bounds are cached in arcRect until onSizeChanged clears
 * them.
 */
package com.garrilix.ydyb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.garrilix.ydyb.R;

public class CircleStepProgressView extends View {
    private Paint paint;
    private RectF arcRect;  // 进度弧的绘制区域
    private float percentage;
    private int ringRatio;  // 圆环宽度比例
    private int backgroundColor;  // 背景色
    private int arcBackgroundColor;  // 外环背景色
    private int progressColor;  // 进度色

    public CircleStepProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CircleStepProgressViewTool);
        // 解析自定义属性值
        backgroundColor = arr.getColor(R.styleable.CircleStepProgressViewTool_csBgColor, Color.parseColor("#EEEEEE"));
        arcBackgroundColor = arr.getColor(R.styleable.CircleStepProgressViewTool_csArcBgColor, Color.parseColor("#EEEEEE"));
        progressColor = arr.getColor(R.styleable.CircleStepProgressViewTool_csProgressColor, Color.parseColor("#12CE8C"));
        // ringRatio divides the radius to give the ring width, so a larger value gives a thinner
        // ring; the default is 8.
        ringRatio = arr.getInt(R.styleable.CircleStepProgressViewTool_csRadius, 8);
        arr.recycle();
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取当前布局宽度的一半
        int radius = getWidth() / 2;
        // The ring width is radius / ringRatio with integer division. For example, width 200 and
        // ratio 8 give radius 100 and ringWidth 12.
        int ringWidth = radius / ringRatio;
        
        // 绘制背景圆
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        float centerX = radius;
        float centerY = radius;
        // The disc and the ring both use the circle through the middle of the ring stroke, so the
        // stroke's outer edge touches the view edge.
        float bgRadius = radius - ringWidth / 2;
        canvas.drawCircle(centerX, centerY, bgRadius, paint);

        // 绘制外环背景
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(arcBackgroundColor);
        canvas.drawCircle(centerX, centerY, bgRadius, paint);

        // 延迟初始化RectF，仅在需要时创建
        if (arcRect == null) {
            // Bounds are inset by half the ring width so the arc stroke lies on the background
            // ring; width 200 with ringWidth 12 gives bounds from 6 to 194.
            float left = ringWidth / 2;
            float top = ringWidth / 2;
            float right = radius * 2 - ringWidth / 2;
            float bottom = radius * 2 - ringWidth / 2;
            arcRect = new RectF(left, top, right, bottom);
        }

        // 绘制进度弧
        paint.setColor(progressColor);
        // Percentage is on a 0 to 100 scale, so 25 sweeps 90 degrees and 100 a full circle; the
        // value is not clamped.
        canvas.drawArc(arcRect, 90, percentage * 3.6f, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 以测量宽度设置正方形尺寸
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The arc bounds are made again for the new size on the next draw.
        arcRect = null;
    }

    @Keep
    public void setPercentage(float percentage) {
        this.percentage = percentage;
        // invalidate, unlike postInvalidate, is meant to be called on the UI thread.
        invalidate();
    }
}

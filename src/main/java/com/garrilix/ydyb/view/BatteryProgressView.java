/*
 * Draws a battery-style bar: a rounded background rectangle and, over it, a fill sized by progress
 * / max. The fill grows from the left for orientation 0 and up from the bottom otherwise, and is
 * painted in one colour or in a mirrored linear gradient. onMeasure stores the size in viewWidth
 * and viewHeight. onSizeChanged then builds the rounded clip path from that size and drops the
 * cached gradient, and onDraw uses both. setProgress is the only writer of progress;
 * startAnimation feeds it from an endlessly repeating animator, which the visibility and detach
 * callbacks pause, resume or stop.
 */
package com.garrilix.ydyb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garrilix.ydyb.R;

public class BatteryProgressView extends View {

    private int progressColor;
    private int backgroundColor;
    private int orientation;

    /**
     * Denominator of the fill ratio; setProgress clamps progress to it.
     */
    private float max = 100;
    private float progress;
    private float roundRadius;

    private Paint paint;
    private ValueAnimator animator;
    /**
     * True between startAnimation and stopAnimation; it blocks a second start and makes update
     * callbacks ignore values that arrive after a stop.
     */
    private boolean animating;

    private RectF progressRect;
    private Matrix gradientMatrix;
    private LinearGradient gradient;
    private Path clipPath;

    private int viewWidth;
    private int viewHeight;

    private boolean useGradient;
    private int gradientStartColor;
    private int gradientEndColor;
    /**
     * Colours the current gradient was built with; onDraw compares them with gradientStartColor
     * and gradientEndColor to decide whether to rebuild.
     */
    private int cachedStartColor;
    private int cachedEndColor;

    public BatteryProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryProgressView);
        // Defaults: opaque green fill, transparent background (colour 0), horizontal orientation
        // (0) and square corners (radius 0).
        progressColor = ta.getColor(R.styleable.BatteryProgressView_bpvProgressColor, 0xFF00FF00);
        backgroundColor = ta.getColor(R.styleable.BatteryProgressView_bpvBackgroundColor, 0);
        orientation = ta.getInt(R.styleable.BatteryProgressView_bpvOrientation, 0);
        roundRadius = ta.getDimension(R.styleable.BatteryProgressView_bpvRoundRadius, 0);

        ta.recycle();
        initPaints();
    }

    private void initAnimator() {
        // A new animator is built on every start: values run from 1 to 100 linearly over 3000 ms
        // and repeat without end, so progress climbs and drops back to 1 every three seconds. The
        // range ignores max, and setProgress clamps to it.
        animator = ValueAnimator.ofFloat(1.0f, 100.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> handleAnimationUpdate(animation));
    }

    private void handleAnimationUpdate(ValueAnimator animation) {
        float percent = (Float) animation.getAnimatedValue();
        if (animating) {
            setProgress(percent);
        }
    }

    private void initPaints() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressRect = new RectF();
        clipPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clips all drawing to the rounded outline built in onSizeChanged; this is skipped when
        // the corners are square.
        if (roundRadius > 0) {
            canvas.clipPath(clipPath);
        }

        // An exception while drawing is printed, and the rest of the frame is skipped.
        try {
            // 绘制背景
            progressRect.set(0, 0, viewWidth, viewHeight);
            paint.setShader(null);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(progressRect, roundRadius, roundRadius, paint);

            // 计算进度区域
            float progressRatio = progress / max;
            // Example with width 200, height 80 and ratio 0.25: orientation 0 gives a fill from x
            // 0 to 50, and any other orientation gives a fill from y 60 down to 80.
            if (orientation == 0) {
                progressRect.set(0, 0, viewWidth * progressRatio, viewHeight);
            } else {
                progressRect.set(0, viewHeight - viewHeight * progressRatio, viewWidth, viewHeight);
            }

            // 绘制进度条
            if (progressRatio != 0) {
                // The gradient is rebuilt when its colours differ from the cached pair or the size
                // has changed.
                if (useGradient) {
                    // 检查渐变颜色是否变化
                    if (gradient == null || gradientStartColor != cachedStartColor || gradientEndColor != cachedEndColor) {
                        cachedStartColor = gradientStartColor;
                        cachedEndColor = gradientEndColor;
                        // The gradient runs from y 0 to two thirds of the height (integer
                        // division) and mirrors beyond that, before the rotation is applied;
                        // height 30 gives a 20 px band that reverses every 20 px.
                        gradient = new LinearGradient(0, 0, 0, viewHeight * 2 / 3, gradientStartColor, gradientEndColor, Shader.TileMode.MIRROR);
                        
                        // The matrix is created again after a size change, so the rotation uses
                        // the current size.
                        if (gradientMatrix == null) {
                            gradientMatrix = new Matrix();
                            if (orientation == 0) {
                                // Rotates about the view centre, using integer halves of the size:
                                // 180 degrees for the horizontal bar, 90 for the vertical one.
                                gradientMatrix.setRotate(180, viewWidth / 2, viewHeight / 2);
                            } else {
                                gradientMatrix.setRotate(90, viewWidth / 2, viewHeight / 2);
                            }
                        }
                        gradient.setLocalMatrix(gradientMatrix);
                    }
                    
                    // The colour is set even with a shader because the paint's alpha still
                    // modulates the shader.
                    paint.setColor(progressColor);
                    paint.setShader(gradient);
                } else {
                    paint.setShader(null);
                    paint.setColor(progressColor);
                }
            } else {
                // At zero progress the fill is drawn fully transparent rather than skipped.
                paint.setShader(null);
                paint.setColor(Color.TRANSPARENT);
            }
            canvas.drawRoundRect(progressRect, roundRadius, roundRadius, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 根据测量模式计算尺寸
        viewWidth = (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) ? width : 0;
        viewHeight = (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) ? height : 0;
        
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Builds the rounded clip outline from the measured size, and has the gradient rebuilt for
        // it.
        progressRect.set(0, 0, viewWidth, viewHeight);
        clipPath.reset();
        clipPath.addRoundRect(progressRect, roundRadius, roundRadius, Path.Direction.CW);
        gradient = null;
        gradientMatrix = null;
    }

    /**
     * 设置最大进度值
     */
    public synchronized void setMax(float max) {
        // Negative values are rejected; the new max takes effect at the next redraw, because this
        // method does not request one.
        if (max < 0) {
            throw new IllegalArgumentException("value can not be negative");
        }
        this.max = max;
    }

    /**
     * 设置进度值
     */
    public synchronized void setProgress(float progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("value can not be negative");
        }
        // Values above max are clamped, so 150 with max 100 stores 100. postInvalidate lets
        // callers on other threads trigger the redraw, and synchronized serialises concurrent
        // writers.
        this.progress = Math.min(progress, max);
        postInvalidate();
    }

    /**
     * 设置进度条颜色
     */
    public void setProgressColor(int color) {
        // Takes effect at the next redraw; this method does not request one.
        this.progressColor = color;
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // A call while the animation is running is ignored, so only one animator feeds progress.
        if (animating) return;
        
        initAnimator();
        animating = true;
        animator.start();
        // Started on a page that is not on screen, it waits there (see onVisibilityChanged).
        if (!isShown()) animator.pause();
    }

    /**
     * 完成进度
     */
    public void complete() {
        stopAnimation();
        // Goes through setProgress, so the value is clamped to max and the bar shows full whenever
        // max is 100 or less.
        setProgress(100);
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Progress keeps its last animated value; cancel stops further updates, and the cleared
        // flag makes any update that still arrives do nothing.
        animating = false;
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The endless animation runs only while the bar is on screen: it pauses when the bar or a
     * parent (a hidden tab page) is hidden and resumes when shown again.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (animator == null || !animating) return;
        if (isShown()) animator.resume(); else animator.pause();
    }

    /**
     * Stops the endless animation when the bar leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * 设置渐变颜色
     */
    public void setGradientColors(int startColor, int endColor) {
        // Turns on gradient mode; onDraw sees the new colours differ from the cached pair and
        // rebuilds the gradient. No redraw is requested here.
        this.useGradient = true;
        this.gradientStartColor = startColor;
        this.gradientEndColor = endColor;
    }
}

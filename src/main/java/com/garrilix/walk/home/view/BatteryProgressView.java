/*
 * Draws a rounded progress bar over a background color, optionally filled with a two-color
 * gradient. Layout attributes set the colors, orientation and corner radius. onMeasure records the
 * size, onSizeChanged builds the clip path from it, and onDraw scales the filled rectangle by
 * progress / maxProgress. startAnimation runs a repeating ValueAnimator that sweeps progress from
 * 1 to 100. The running flag gates those updates, and stopAnimation, finish and the attach and
 * detach hooks stop or resume the sweep.
 */
package com.garrilix.walk.home.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garrilix.walk.R;

/**
 * 方向性进度条
 */
public class BatteryProgressView extends View {

  /**
   * Upper bound for progress: setProgress clamps to it and onDraw divides by it.
   */
  private float maxProgress = 100f;

  private float progress;

  private int progressColor;

  private int backgroundColor;

  /**
   * 0 fills horizontally from the left edge; any other value fills vertically from the bottom
   * edge.
   */
  private int orientation;
  private LinearGradient gradient;

  private RectF progressRect;

  private float roundRadius;

  private boolean useGradient;
  private int gradientStart;
  private int gradientEnd;

  private Path roundPath;

  private ValueAnimator animator;

  private boolean running;

  private Paint paint;

  /**
   * Created on the first gradient build and reused afterwards, so its rotation pivot stays at the
   * view size seen at that moment.
   */
  private Matrix gradientMatrix;

  public BatteryProgressView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BatteryProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.BatteryProgressView);
    progressColor =
        typedArray.getColor(R.styleable.BatteryProgressView_bpvProgressColor, 0xff00ff00);
    backgroundColor =
        typedArray.getColor(R.styleable.BatteryProgressView_bpvBackgroundColor, 0x00000000);
    orientation = typedArray.getInt(R.styleable.BatteryProgressView_bpvOrientation, 0);
    roundRadius = typedArray.getDimension(R.styleable.BatteryProgressView_bpvRoundRadius, 0);

    typedArray.recycle();

    initDrawingObjects();
  }

  private void setupAnimator() {
    // Sweeps 1 to 100 over 3000 ms and repeats regardless of maxProgress; setProgress clamps each
    // value to the current maximum.
    animator = ValueAnimator.ofFloat(1f, 100);
    animator.setInterpolator(new LinearInterpolator());
    animator.setDuration(3000);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.addUpdateListener(animation -> applyAnimatedProgress(animation));
  }

  private void applyAnimatedProgress(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    // Frames that arrive after stopAnimation clears running are dropped, so a late frame cannot
    // overwrite the value that finish or updateBatteryUI sets.
    if (running) {
      setProgress(value);
    }
  }

  private void initDrawingObjects() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    progressRect = new RectF();
    roundPath = new Path();
  }

  /**
   * Set only in onMeasure; onDraw and onSizeChanged use these rather than the view's laid-out
   * width and height.
   */
  private int viewWidth;
  private int viewHeight;
  /**
   * The colors the current gradient was built from; onDraw rebuilds the shader only when
   * gradientStart or gradientEnd differ from these.
   */
  private int cachedGradientStart, cachedGradientEnd;

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // roundPath comes from onSizeChanged, and clipping to it keeps both fills inside the rounded
    // corners.
    if (roundRadius > 0) {
      canvas.clipPath(roundPath);
    }
    try {
      progressRect.set(0, 0, viewWidth, viewHeight);
      paint.setShader(null);
      paint.setColor(backgroundColor);
      canvas.drawRoundRect(progressRect, roundRadius, roundRadius, paint);

      // Example: progress 30 with max 100 gives 0.3, so a 200-wide bar fills 60 px; in vertical
      // mode the top edge sits at 70% of the height.
      float progressProportion = progress / maxProgress;
      if (orientation == 0) {
        progressRect.set(0, 0, viewWidth * progressProportion, viewHeight);
      } else {
        progressRect.set(0, viewHeight - viewHeight * progressProportion, viewWidth, viewHeight);
      }

      // At zero progress the rectangle has no width or height and is painted with color 0, which
      // is fully transparent.
      if (progressProportion != 0) {
        if (useGradient) {
          if (gradientStart != cachedGradientStart || gradientEnd != cachedGradientEnd) {
            cachedGradientStart = gradientStart;
            cachedGradientEnd = gradientEnd;
            // The gradient runs from y 0 to two thirds of the height and mirrors beyond that; the
            // matrix then turns it about the view center, 180 degrees for horizontal bars and 90
            // for vertical ones.
            gradient =
                    new LinearGradient(
                            0,
                            0,
                            0,
                            viewHeight * 2 / 3,
                            gradientStart,
                            gradientEnd,
                            Shader.TileMode.MIRROR);
            if (gradientMatrix == null) {
              gradientMatrix = new Matrix();
              if (orientation == 0) {
                gradientMatrix.setRotate(180, viewWidth / 2, viewHeight / 2);
              } else {
                gradientMatrix.setRotate(90, viewWidth / 2, viewHeight / 2);
              }
            }
            gradient.setLocalMatrix(gradientMatrix);
          }
          // While the shader is set it supplies the colors, and the paint color contributes only
          // its alpha.
          paint.setColor(progressColor);
          paint.setShader(gradient);
        } else {
          paint.setShader(null);
          paint.setColor(progressColor);
        }
      } else {
        paint.setShader(null);
        paint.setColor(0);
      }

      canvas.drawRoundRect(progressRect, roundRadius, roundRadius, paint);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

    // An UNSPECIFIED spec yields 0, so the bar needs an exact or bounded size to show at all.
    viewWidth = widthSpecMode == MeasureSpec.EXACTLY
        || widthSpecMode == MeasureSpec.AT_MOST ? widthSpecSize : 0;
    viewHeight = heightSpecMode == MeasureSpec.EXACTLY
        || heightSpecMode == MeasureSpec.AT_MOST ? heightSpecSize : 0;
    setMeasuredDimension(viewWidth, viewHeight);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    progressRect.set(0, 0, viewWidth, viewHeight);
    roundPath.reset();
    roundPath.addRoundRect(progressRect, roundRadius, roundRadius, Path.Direction.CW);
  }

  /**
   * 设置最大值
   * @param maxProgress 最大值
   */
  public synchronized void setMax(float maxProgress) {
    if (maxProgress < 0) {
      throw new IllegalArgumentException("value can not be negative");
    }
    // Lowering the maximum does not re-clamp the stored progress until the next setProgress call.
    this.maxProgress = maxProgress;
  }

  /**
   * 设置当前进度
   * @param progress 当前进度
   */
  public synchronized void setProgress(float progress) {
    if (progress < 0) {
      throw new IllegalArgumentException("value can not be negative");
    }
    // Example: 150 with a max of 100 stores 100. postInvalidate lets this run from the animator or
    // from any thread.
    this.progress = Math.min(progress, maxProgress);
    postInvalidate();
  }

  public void setProgressColor(int progressColor) {
    // No redraw is requested here; the new color shows on the next draw.
    this.progressColor = progressColor;
  }

  public void startAnimation() {
    // A second start while the sweep runs is ignored; otherwise each start builds a fresh
    // animator.
    if (running) {
      return;
    }
    setupAnimator();
    running = true;
    animator.start();
  }

  public void finish() {
    stopAnimation();
    // Stops the sweep first so no later frame overrides the full value; 100 is still clamped to
    // maxProgress.
    setProgress(100);
  }

  public void stopAnimation() {
    running = false;
    if (animator != null) {
      animator.cancel();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Goes on with a sweep that a detach stopped.
    if (running && !animator.isStarted()) {
      animator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // The sweep repeats forever, so it must not outlive the window.
    if (animator != null) {
      animator.cancel();
    }
    super.onDetachedFromWindow();
  }

  public void setGradientColors(int gradientStart, int gradientEnd) {
    this.useGradient = true;
    // Nothing in this class turns useGradient back off, and the shader is rebuilt on the next draw
    // when the pair changes.
    this.gradientStart = gradientStart;
    this.gradientEnd = gradientEnd;
  }

}

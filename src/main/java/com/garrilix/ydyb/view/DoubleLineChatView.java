/*
 * Draws a seven-slot chart with two series: each slot holds a left and a right vertical bar, drawn
 * as thick strokes from the x axis up to a height proportional to value / maxValue. Date labels
 * sit below the bars, and six dashed grid lines with y labels sit behind them. onMeasure computes
 * the width from the slot count and spacing attributes instead of the parent's offer, while the
 * height follows the height spec. The constructor reads sizes and colours from attributes,
 * converting dp and sp defaults, and builds the paints once; onDraw then draws labels, grid and
 * bars in that order.
 */
package com.garrilix.ydyb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.garrilix.ydyb.R;

import java.util.Date;

import unnamed.DateUtil;

/**
 * 双条折线数据图表 View
 */
public class DoubleLineChatView extends View {
    //一个双边折线有两条折现，左线和右线
    private int viewWidth;
    private int viewHeight;

    private Context context;

    private int leftData[] = {0, 0, 0, 0, 0, 0, 0};          // 左折线数据
    private int rightData[] = {0, 0, 0, 0, 0, 0, 0};         // 右折线数据
    /**
     * Top of the scale; bar heights and grid labels are both derived from it.
     */
    private int maxValue;                                                // 最大显示值
    private String labels[] = {"", "", "", "", "", "", ""};  // 显示日期

    private Paint leftLinePaint;
    private Paint rightLinePaint;
    private Paint leftTextPaint;
    private Paint rightTextPaint;
    private Paint axisPaint;

    private float lineWidth;  //线宽
    private int leftLineColor = Color.RED;  //左线的背景颜色
    private int rightLineColor = Color.BLUE;  //右线的背景颜色

    private int leftTextColor = Color.RED;  //左边文本的颜色
    private int rightTextColor = Color.BLUE;  //右边文本的颜色

    private float textDataSize;

    private int xyTextColor = Color.parseColor("#E4E4E4");
    private float xyTextSize;

    private float bigDistance;    //不同天的两条线的间隔
    private float smallDistance;  //同一天的两条线的间隔

    private float yDistance;      //Y轴坐标距离View左边的距离；
    private float xDistance;      //X轴坐标距离View下边的距离；

    public DoubleLineChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 测量view
     */
    private void setDimension(int heightMeasureSpec) {
        // Width is yDistance plus, per slot, two line widths and both gaps. At density 1 the
        // defaults give 40 + 7 × (60 + 20 + 5) = 635 px.
        viewWidth = (int) (yDistance + leftData.length * (2 * lineWidth + bigDistance + smallDistance));
        // Height is the spec size whatever the mode.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.i("DoubleLineChatView", "mViewWidth=" + viewWidth + "px");
        Log.i("DoubleLineChatView", "mViewHeight=" + viewHeight + "px");
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, float dpValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to nearest; 30 dp at density 2.75 gives 82.5 + 0.5,
        // cast to 83.
        return (int) (dpValue * displayMetrics.density + 0.5f);
    }

    /**
     * sp 转 px
     */
    public static int spToPx(Context context, float spValue) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // scaledDensity also includes the user's font scale.
        return (int) (spValue * displayMetrics.scaledDensity + 0.5f);
    }

    /**
     * 初始化画笔
     */
    private void initPaints() {
        leftLinePaint = new Paint();
        leftLinePaint.setColor(leftLineColor);
        leftLinePaint.setStrokeWidth(lineWidth);
        leftLinePaint.setAntiAlias(true);

        rightLinePaint = new Paint();
        rightLinePaint.setColor(rightLineColor);
        rightLinePaint.setStrokeWidth(lineWidth);
        rightLinePaint.setAntiAlias(true);

        leftTextPaint = new Paint();
        leftTextPaint.setColor(leftTextColor);
        leftTextPaint.setTextSize(textDataSize);
        leftTextPaint.setAntiAlias(true);

        rightTextPaint = new Paint();
        rightTextPaint.setColor(rightTextColor);
        rightTextPaint.setTextSize(textDataSize);
        rightTextPaint.setAntiAlias(true);

        axisPaint = new Paint();
        axisPaint.setStrokeWidth(3);
        axisPaint.setColor(xyTextColor);
        axisPaint.setTextSize(xyTextSize);
        axisPaint.setPathEffect(new DashPathEffect(new float[]{30, 20}, 0));
        axisPaint.setAntiAlias(true);
    }

    /**
     * 绘制单位日期
     */
    private void drawDayLabels(Canvas canvas) {
        for (int index = 0; index < labels.length; index++) {
            String dayText = labels[index];
            float countX = leftTextPaint.measureText(dayText, 0, dayText.length());
            // Centres the label between its two bars: slot start plus bigDistance, half the small
            // gap and one line width, minus half the text width. The drawn x then subtracts
            // bigDistance, the same shift the bars get, which lands on the midpoint of the pair.
            float x = yDistance + bigDistance + smallDistance / 2 + lineWidth +
                    index * (bigDistance + smallDistance + 2 * lineWidth) - countX / 2;
            Paint.FontMetricsInt fontMetricsInt = leftTextPaint.getFontMetricsInt();
            // dy is half the font height minus the descent, so the text is centred vertically on
            // the middle of the bottom margin, viewHeight - xDistance / 2.
            float dy = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
            float baseLine = viewHeight - xDistance / 2 + dy;
            // A label equal to today's date as formatted by DateUtil is drawn in green. The colour
            // is set on every pass so the shared paint never carries green into the next label.
            if (dayText.equals(DateUtil.format(new Date()))) {
                leftTextPaint.setColor(Color.parseColor("#0CB135"));
            } else {
                leftTextPaint.setColor(leftTextColor);
            }
            // Clamped to 0 so the first label cannot start left of the view.
            canvas.drawText(dayText, Math.max(x - bigDistance, 0), baseLine, leftTextPaint);
        }
    }

    /**
     * 绘制网格
     */
    private void drawGrid(Canvas canvas) {
        int totalCount = 6;
        int distanceValue = 5;
        // Divisor for the label step: below 1000 the step is maxValue / 5, otherwise maxValue /
        // 500. maxValue 500 gives labels 0, 100, …, 500, and maxValue 2000 gives 0, 4, …, 20.
        if (maxValue < 1000) {
            distanceValue = 5;
        } else {
            distanceValue = 500;
        }
        for (int i = 0; i < totalCount; i++) {
            //Y轴数据
            String yInfo = (maxValue / distanceValue) * i + "";
            float countX = rightTextPaint.measureText(yInfo, 0, yInfo.length());
            float x = yDistance / 2 - countX / 2;
            //画Y轴数字
            Paint.FontMetricsInt fontMetricsInt = rightTextPaint.getFontMetricsInt();
            float dy = (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.bottom;
            // Rows are evenly spaced: row i sits i fifths of (viewHeight - 2 × xDistance) above
            // the x axis at viewHeight - xDistance. Height 400 and xDistance 40 give rows at 360,
            // 296, 232, 168, 104 and 40.
            float baseLine = viewHeight - xDistance - (viewHeight - xDistance * 2) * i / 5f + dy;
            // Each dashed line runs from the y axis to 15 px short of the right edge.
            canvas.drawText(yInfo, x, baseLine, rightTextPaint);
            //画横着的虚线
            canvas.drawLine(yDistance, viewHeight - xDistance - (viewHeight - xDistance * 2) * i / 5f,
                    viewWidth - 15, viewHeight - xDistance - i * (viewHeight - xDistance * 2) / 5f, axisPaint);
        }
    }

    /**
     * 绘制折线
     */
    private void drawLines(Canvas canvas) {
        //绘制左边的线
        for (int i = 0; i < leftData.length; i++) {
            // After bigDistance is subtracted, the stroke centre is yDistance + lineWidth / 2 + i
            // × slot, so the first bar's left edge sits on the y axis.
            float mStartX = yDistance + bigDistance + lineWidth / 2 + i * (smallDistance + bigDistance + lineWidth * 2);
            // Bar height scales the value against the plot height viewHeight - 2 × xDistance;
            // value 250 with maxValue 500 and a plot of 320 reaches 160 px above the axis.
            float mStartY = viewHeight - xDistance - leftData[i] * (viewHeight - xDistance * 2) / maxValue;
            canvas.drawLine(Math.max(mStartX - bigDistance, yDistance), viewHeight - xDistance,
                    Math.max(mStartX - bigDistance, yDistance), mStartY, leftLinePaint);
        }
        //绘制右边的线
        for (int i = 0; i < rightData.length; i++) {
            // The right bar sits one line width plus smallDistance to the right of the left bar
            // and uses the same scaling.
            float mStartX = yDistance + bigDistance + smallDistance + lineWidth + lineWidth / 2 + i * (smallDistance + bigDistance + lineWidth * 2);
            float mStartY = viewHeight - xDistance - rightData[i] * (viewHeight - xDistance * 2) / maxValue;
            canvas.drawLine(Math.max(mStartX - bigDistance, yDistance), viewHeight - xDistance,
                    Math.max(mStartX - bigDistance, yDistance), mStartY, rightLinePaint);
        }
    }

    /**
     * 绘制view
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bars are drawn last, so they cover the dashed grid lines where the two overlap.
        drawDayLabels(canvas);
        drawGrid(canvas);
        drawLines(canvas);
    }

    /**
     * 设置view尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // setDimension replaces the size measured here, so the parent's width spec has no effect.
        setDimension(heightMeasureSpec);
    }

    /**
     * 读取自定义属性并初始化画笔
     */
    public DoubleLineChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        TypedArray ta = this.context.obtainStyledAttributes(attrs, R.styleable.DoubleLineChatView);
        // Dimension attributes arrive in px; the fallbacks are converted here from dp or sp, for
        // example a line width of 30 dp.
        lineWidth = ta.getDimension(R.styleable.DoubleLineChatView_chatview_line_width, dpToPx(this.context, 30));
        leftLineColor = ta.getColor(R.styleable.DoubleLineChatView_chatview_left_background_color, leftLineColor);
        rightLineColor = ta.getColor(R.styleable.DoubleLineChatView_chatview_right_background_color, rightLineColor);
        leftTextColor = ta.getColor(R.styleable.DoubleLineChatView_chatview_left_text_data_color, leftTextColor);
        rightTextColor = ta.getColor(R.styleable.DoubleLineChatView_chatview_right_text_data_color, rightTextColor);
        textDataSize = ta.getDimension(R.styleable.DoubleLineChatView_chatview_text_data_size, spToPx(this.context, 14));
        xyTextColor = ta.getColor(R.styleable.DoubleLineChatView_chatview_text_xy_color, xyTextColor);
        xyTextSize = ta.getDimension(R.styleable.DoubleLineChatView_chatview_text_xy_size, spToPx(this.context, 14));
        bigDistance = ta.getDimension(R.styleable.DoubleLineChatView_chatview_line_big_distance, dpToPx(this.context, 20));
        smallDistance = ta.getDimension(R.styleable.DoubleLineChatView_chatview_line_small_distance, dpToPx(this.context, 5));
        ta.getInteger(R.styleable.DoubleLineChatView_chatview_animation_duration, 1000);
        yDistance = ta.getDimension(R.styleable.DoubleLineChatView_chatview_y_distance, dpToPx(this.context, 40));
        xDistance = ta.getDimension(R.styleable.DoubleLineChatView_chatview_x_distance, dpToPx(this.context, 40));
        ta.recycle();
        initPaints();
    }
}

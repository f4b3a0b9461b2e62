package com.garrilix.walk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrilix.ydyb.R;

/**
 * A settings row: a title on the left; on the right an optional text (a notice or a version) and an
 * arrow; a divider line below.
 */
public class BarView extends LinearLayout {
    private final TextView leftTextView;
    private final TextView rightTextView;
    private final ImageView arrowView;
    private final View lineView;

    public BarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_bar, this, true);
        leftTextView = findViewById(R.id.barLeftTv);
        rightTextView = findViewById(R.id.barRightTv);
        arrowView = findViewById(R.id.barArrowIv);
        lineView = findViewById(R.id.barLine);
    }

    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    public void setLeftTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    /** Shows or hides the divider below the row. */
    public void setLine(boolean show) {
        lineView.setVisibility(show ? VISIBLE : GONE);
    }

    /** Shows or hides the arrow on the right. */
    public void setRightImageView(boolean show) {
        arrowView.setVisibility(show ? VISIBLE : GONE);
    }
}

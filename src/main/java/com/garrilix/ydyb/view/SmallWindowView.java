package com.garrilix.ydyb.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrilix.ydyb.R;

/**
 * A WindowView that inflates the float layout into itself and passes every visibility change to
 * its add-gold child as well as to itself.
 */
public class SmallWindowView extends WindowView {
    private View addGoldView;

    public SmallWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flow_float_view, this);
        addGoldView = findViewById(R.id.flow_add_gold_view);
    }

    @Override
    public void setVisibility(int visibility) {
        // addGoldView is null until the constructor's findViewById has run, or if the id is
        // missing from the layout. The check keeps such calls from failing.
        if (null != addGoldView) {
            addGoldView.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }
}

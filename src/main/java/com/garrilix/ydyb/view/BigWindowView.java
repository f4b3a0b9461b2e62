package com.garrilix.ydyb.view;

import android.content.Context;
import android.view.LayoutInflater;

import com.garrilix.ydyb.R;

/**
 * The big floating window: download and upload speeds of the mobile network and of WLAN.
 */
public class BigWindowView extends WindowView {

    public BigWindowView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.flow_float_big_view, this);
    }
}

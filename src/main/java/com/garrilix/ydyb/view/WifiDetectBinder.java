package com.garrilix.ydyb.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.WifiDetectBean;

import me.drakeet.multitype.ItemViewBinder;

/** The WifiDetectBean row of the Wi-Fi check list: it holds nothing to show, so it is an empty row. */
public class WifiDetectBinder extends ItemViewBinder<WifiDetectBean, WifiDetectBinder.Holder> {

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new Holder(new View(parent.getContext()));
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull WifiDetectBean item) {
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}

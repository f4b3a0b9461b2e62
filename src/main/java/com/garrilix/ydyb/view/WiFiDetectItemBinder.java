/*
 * Binds WiFiSafeBean.SafeListBean rows in a WiFi check list. Each row shows the item's name and
 * either a spinning loading image while loadTime is above 0, or one of two result images chosen by
 * status. Each holder builds its own endless rotation; bind attaches it or clears it.
 */
package com.garrilix.ydyb.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.WiFiSafeBean;
import com.garrilix.ydyb.R;

import me.drakeet.multitype.ItemViewBinder;

public class WiFiDetectItemBinder extends ItemViewBinder<WiFiSafeBean.SafeListBean,WiFiDetectItemBinder.WiFiDetectViewHolder> {

    public WiFiDetectItemBinder() {
    }

    @NonNull
    @Override
    protected WiFiDetectViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new WiFiDetectViewHolder(inflater.inflate(R.layout.item_wifi_detect_item, parent,false));
    }

    @Override
    protected void onBindViewHolder(@NonNull WiFiDetectViewHolder holder, @NonNull WiFiSafeBean.SafeListBean item) {
        holder.titleView.setText(item.getName());
        // A loadTime of 0 or less means the check is finished. Clearing the animation first stops
        // a spin left over from a recycled holder.
        if(item.getLoadTime() <= 0) {
            holder.animationView.clearAnimation();
            // A true status selects the first result image; false selects the second.
            if(item.isStatus()){
                holder.animationView.setImageResource(R.mipmap.wifi_safe_gou);
            }else {
                holder.animationView.setImageResource(R.mipmap.wifi_safe_tan);
            }
        }else{
            holder.animationView.setImageResource(R.mipmap.wifi_safe_loading);
            // The animation is attached only when none is set, so rebinding a row that is still
            // loading does not restart the spin.
            if(holder.animationView.getAnimation() == null) {
                holder.animationView.setAnimation(holder.rotateAnimation);
            }
        }
    }

    static class WiFiDetectViewHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private ImageView animationView;
        private RotateAnimation rotateAnimation;

        /**
         * The rotation is created for every holder and reused across binds of that holder.
         */
        WiFiDetectViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleTv);
            animationView = itemView.findViewById(R.id.animationIv);

            if (rotateAnimation == null) {
                // Turns from 0 to 360 degrees about the image's center (0.5 of its width and
                // height).
                rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                        0.5f);
                //线性插值器
                rotateAnimation.setInterpolator(new LinearInterpolator());
                /**
                 * 动画持续时间，单位毫秒
                 */
                rotateAnimation.setDuration(800);
                /**
                 * 动画重复次数
                 */
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                // Keeps the final frame when stopped and waits 10 ms before starting. Each turn
                // lasts 800 ms and repeats until clearAnimation is called at bind time.
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setStartOffset(10);
            }
        }
    }
}

/*
 * Binds each video entry to a grid cell: its title, a top marker, a delete icon and a rounded
 * picture. Visibility of the two icons follows the item flags on every bind, so recycled cells
 * show no stale state.
 */
package com.garrilix.ydyb.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.walk.BatteryChargingVideoBean
import com.garrilix.ydyb.R

import unnamed.ImageLoader

class BatteryChargingVideoAdapter : BaseQuickAdapter<BatteryChargingVideoBean.Result.MyList, BaseViewHolder>(R.layout.item_battery_charging_video) {

    override fun convert(holder: BaseViewHolder, item: BatteryChargingVideoBean.Result.MyList) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setVisible(R.id.ivTop, item.isTop)
        holder.setVisible(R.id.ivDelete, item.isShowDelete)
        // item.name is passed as the image source, drawn with a corner radius of 10f.
        ImageLoader.loadRoundImage(context, item.name, holder.getView<ImageView>(R.id.ivPic), 10f)
    }
}

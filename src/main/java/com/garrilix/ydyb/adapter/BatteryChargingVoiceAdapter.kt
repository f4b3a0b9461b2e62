/*
 * Binds voice entries to numbered rows that show a title, a time, a use toggle label and a rank
 * number. Each bind sets both branches of every styled property, so rows recycled by the list
 * never keep a previous item's colour, text or size.
 */
package com.garrilix.ydyb.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.garrilix.common.bean.walk.BatteryChargingVoiceBean
import com.garrilix.ydyb.R

class BatteryChargingVoiceAdapter : BaseQuickAdapter<BatteryChargingVoiceBean.Result.MyList, BaseViewHolder>(R.layout.item_battery_charging_voice) {

    override fun convert(holder: BaseViewHolder, item: BatteryChargingVoiceBean.Result.MyList) {
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvContent, item.time)
        // layoutPosition is zero-based, so the first row shows "1." and the fifth shows "5.".
        holder.setText(R.id.tvNum, "${holder.layoutPosition + 1}.")
        // Items already in use show 取消 in grey; others show 设置 in the accent colour.
        if(item.isUse){
            holder.setText(R.id.tvUse, "取消")
            holder.setTextColor(R.id.tvUse, context.getColor(R.color.color_b1b1b1))
        }else{
            holder.setText(R.id.tvUse, "设置")
            holder.setTextColor(R.id.tvUse, context.getColor(R.color.color_44d7b6))
        }
        // Top items get an accent-coloured number at 28f; all others revert to white at 18f.
        if(item.isTop){
            holder.setTextColor(R.id.tvNum, context.getColor(R.color.color_44d7b6))
            holder.getView<TextView>(R.id.tvNum).textSize = 28f
        }else{
            holder.setTextColor(R.id.tvNum, context.getColor(R.color.white))
            holder.getView<TextView>(R.id.tvNum).textSize = 18f
        }
    }
}

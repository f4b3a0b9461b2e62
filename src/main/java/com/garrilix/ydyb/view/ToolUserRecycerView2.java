/*
 * A vertical list view that owns its adapter and data list. setDataList replaces the rows and
 * triggers a full rebind. Each row shows its item's text and passes taps to the listener set
 * through setOnClickItemListener. The adapter, view holder and listener all share the outer
 * dataList and clickListener fields.
 */
package com.garrilix.ydyb.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.walk.widget.XLinearLayoutManager;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.bean.ToolUserList4;

import java.util.ArrayList;

public class ToolUserRecycerView2 extends RecyclerView {


    /**
     * Created at declaration and only ever cleared or refilled, so it is never null in practice.
     * The adapter reads it directly on every count and bind.
     */
    ArrayList<ToolUserList4> dataList = new ArrayList<>();
    OnItemClickListener clickListener;

    /**
     * Calls the three-argument constructor with defStyleAttr 0, so the layout manager and adapter
     * are set up exactly once either way.
     */
    public ToolUserRecycerView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ToolUserRecycerView2(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupRecycler();
    }

    private void setupRecycler() {

        LinearLayoutManager layoutManager=new XLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(layoutManager);
        ItemAdapter itemAdapter=new ItemAdapter();
        setAdapter(itemAdapter);
    }
    /**
     * The caller's items are copied into dataList, so later changes to the caller's list do not
     * reach the view until this is called again. A null argument throws NullPointerException from
     * addAll. notifyDataSetChanged rebinds every visible row.
     */
    public void setDataList(ArrayList<ToolUserList4> items){
        if (dataList != null) {
            dataList.clear();
        }
        dataList.addAll(items);
        final Adapter adapter = getAdapter();
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
    public void setOnClickItemListener(OnItemClickListener onClickItemListener){
        this.clickListener=onClickItemListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageView;
        private TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // imageView is looked up but onBindViewHolder never sets it, so each row shows
            // whatever the layout defines.
            imageView = itemView.findViewById(R.id.toolUser_lefticon);
            textView = itemView.findViewById(R.id.toolUser_recy);
        }

    }

    class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public int getItemCount() {
            return dataList == null ? 0 : dataList.size();
        }


        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(getContext())
                    .inflate(R.layout.tool_user_agreement_layout,parent,false);
            // Clears any padding the row layout declares, so rows sit flush against each other.
            view.setPadding(0, 0, 0, 0);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder,@SuppressLint("RecyclerView") int position) {
            // An out-of-range position returns without binding. A recycled row would then keep its
            // previous text and click handler.
            if(position < 0 || dataList == null || position > dataList.size() - 1){
                return;
            }

            holder.textView.setText(dataList.get(position).getText());
            // The listener captures position when the row is bound and reads dataList at click
            // time. It stays correct because every data change goes through notifyDataSetChanged,
            // which rebinds all rows.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null){
                        clickListener.onItemClick(dataList.get(position));
                    }
                }
            });
        }
    }
    public interface OnItemClickListener{
        void onItemClick(ToolUserList4 bean);
    }
}

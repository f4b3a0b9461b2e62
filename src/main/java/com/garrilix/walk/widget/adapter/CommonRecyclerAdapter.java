package com.garrilix.walk.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-layout list adapter: every row inflates layoutId and is filled by convert(), whose default
 * hands on to bind() (pages override one of the two). The adapter keeps its own copy of the data.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolderHelper> {

    private final int layoutId;
    private final List<T> data = new ArrayList<>();

    public CommonRecyclerAdapter(Context context, int layoutId) {
        this.layoutId = layoutId;
    }

    public CommonRecyclerAdapter(Context context, int layoutId, List<T> data) {
        this(context, layoutId);
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void convert(ViewHolderHelper helper, T item, int position) {
        bind(helper, item, position);
    }

    public void bind(ViewHolderHelper helper, T item, int position) {
    }

    public void replaceData(List<T> list) {
        // Copied, so the caller may go on changing its own list.
        List<T> copy = list == null ? new ArrayList<>() : new ArrayList<>(list);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolderHelper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolderHelper(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderHelper holder, int position) {
        convert(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

/*
 * A row's child views are looked up with findViewById the first time an id is asked for, and then
 * kept in a SparseArray keyed by id for later binds of the same holder.
 */
package com.garrilix.walk.widget.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Row holder of CommonRecyclerAdapter: finds the row's views by id, once each. */
public class ViewHolderHelper extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolderHelper(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * An id with no matching view stores null, and the cached null reads as a miss, so that id is
     * searched again on every call.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public View getRootView() {
        return itemView;
    }
}

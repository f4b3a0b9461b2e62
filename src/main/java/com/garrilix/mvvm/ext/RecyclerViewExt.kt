package com.garrilix.mvvm.ext

import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the list its layout manager and adapter; nestedScroll says whether it scrolls with an
 * enclosing scrolling parent.
 */
fun RecyclerView.initRecycler(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    nestedScroll: Boolean
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = nestedScroll
    return this
}

/** The same as initRecycler. */
fun RecyclerView.setup(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    nestedScroll: Boolean
): RecyclerView = initRecycler(layoutManager, adapter, nestedScroll)

package unnamed;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * The view type returned for a position is the viewType later passed to onCreateViewHolder.
 */
public interface RecyclerAdapter<VH extends ViewHolder> {

    int getItemViewType(int position);

    /**
     * Creates a new {@link ViewHolder} for the given view type.
     *
     * @param viewType The view type of the new View.
     *
     * @return A new ViewHolder that holds a View of the given view type.
     */
    VH onCreateViewHolder(int viewType);
}

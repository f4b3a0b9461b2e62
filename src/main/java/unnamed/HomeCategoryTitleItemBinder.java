/*
 * Shows a section title of the home feed. It inflates item_home_title as the row and sets the
 * item's title on that row's root view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.HomeTaskCategoryTitle;
import com.garrilix.walk.R;

import me.drakeet.multitype.ItemViewBinder;

/** A section title of the home feed. */
public class HomeCategoryTitleItemBinder extends ItemViewBinder<HomeTaskCategoryTitle, RecyclerView.ViewHolder> {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; attachToRoot
        // false lets RecyclerView add the view itself.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_home_title, parent, false)) {
        };
    }

    /**
     * The root of the layout must be a TextView, or this cast throws ClassCastException.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull HomeTaskCategoryTitle item) {
        ((TextView) holder.itemView).setText(item.getTitle());
    }
}

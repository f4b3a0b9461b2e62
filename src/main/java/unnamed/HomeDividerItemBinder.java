/*
 * Shows the home feed's divider as a fixed view inflated from item_home_divider. The item carries
 * no data that the view displays.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.HomeMeDivider;
import com.garrilix.walk.R;

import me.drakeet.multitype.ItemViewBinder;

/** A gap between sections of the home feed. */
public class HomeDividerItemBinder extends ItemViewBinder<HomeMeDivider, RecyclerView.ViewHolder> {

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_home_divider, parent, false)) {
        };
    }

    /**
     * Nothing to bind, because every divider looks the same.
     */
    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull HomeMeDivider item) {
    }
}

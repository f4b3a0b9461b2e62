/*
 * Lays out a feed row as a title above a horizontal run of equally wide pictures. Each bind
 * rebuilds the picture views from images(item), sizes them with imageHeightDp(), and sends each
 * picture's tap to onImageClick. Subclasses change those three hooks. By default the row has one
 * picture, the item's image, and a tap runs the task through HomeTaskRowBinder.doTask with no
 * ratio and position 0.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrilix.common.bean.walk.HomeTaskItem;
import com.garrilix.walk.R;

import java.util.Collections;
import java.util.List;

import me.drakeet.multitype.ItemViewBinder;

/** A picture row of the home feed: its title over one or more pictures (loaded from the server); a tap on a picture does the task. */
public abstract class HomeImageRowBinder<T extends HomeTaskItem> extends ItemViewBinder<T, HomeImageRowBinder.Holder> {

    static class Holder extends RecyclerView.ViewHolder {
        final TextView titleTv;
        final LinearLayout imagesLay;

        Holder(View view) {
            super(view);
            titleTv = view.findViewById(R.id.titleTv);
            imagesLay = view.findViewById(R.id.imagesLay);
        }
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.item_home_image, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull T item) {
        holder.titleTv.setText(item.getTitle());
        // A recycled holder still holds the previous item's pictures, so they are cleared before
        // new ones are added.
        holder.imagesLay.removeAllViews();
        Context context = holder.itemView.getContext();
        // Converts dp to pixels: at density 3.0 the default 80 dp gives 240 px, and the cast
        // truncates any fraction.
        int height = (int) (context.getResources().getDisplayMetrics().density * imageHeightDp());
        for (String url : images(item)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width 0 with weight 1 splits the row's width evenly among the pictures.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1);
            // These margins are raw pixels, not dp.
            params.setMargins(4, 4, 4, 4);
            holder.imagesLay.addView(image, params);
            Glide.with(context).load(url).placeholder(R.drawable.home_image_placeholder)
                    .error(R.drawable.home_image_placeholder).into(image);
            image.setOnClickListener(v -> onImageClick(v.getContext(), item));
        }
    }

    protected List<String> images(T item) {
        return Collections.singletonList(item.getImage());
    }

    protected int imageHeightDp() {
        return 80;
    }

    protected void onImageClick(Context context, T item) {
        HomeTaskRowBinder.doTask(context, item.getId(), item.getAdType(), null, 0);
    }
}

/*
 * Binds each TaskInfo in a list it does not copy to a row with the app icon from PackageManager,
 * the title and a tinted check box. Only the row carries a click listener. It flips the model's
 * checked flag, copies the flag into the box, and only then runs the optional callback, so the
 * callback reads the updated models.
 */
package com.garrilix.ydyb.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.bean.TaskInfo;
import com.garrilix.ydyb.constant.Config;

import java.util.List;

/**
 * The app list of the boost and ignore-list screens: icon, name and a check box per app. A tap on a
 * row toggles its TaskInfo. The list is the caller's own: after changing it, the caller calls
 * notifyDataSetChanged.
 */
public class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.Holder> {

    public enum TYPE_SELECT {
        CHECK_BOX
    }

    /**
     * Shared with the caller; rows reflect its changes only after a notify call.
     */
    private final List<TaskInfo> tasks;
    private final PackageManager packageManager;
    /**
     * Chosen once in the constructor: green only for POWER_SAVING, and blue for any other
     * function, null included.
     */
    private final ColorStateList checkColor;
    private Runnable onCheckChanged;

    public AppSelectAdapter(Context context, TYPE_SELECT type, List<TaskInfo> tasks, Config.FUNCTION function) {
        this.tasks = tasks;
        this.packageManager = context.getPackageManager();
        // 省电界面用绿色勾选，其余用蓝色
        this.checkColor = ColorStateList.valueOf(context.getColor(
                function == Config.FUNCTION.POWER_SAVING ? R.color.boost_green : R.color.boost_blue));
    }

    /** Runs after each tap that changes a check box. */
    public void setOnCheckChanged(Runnable onCheckChanged) {
        this.onCheckChanged = onCheckChanged;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_select, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TaskInfo task = tasks.get(position);
        // The icon is loaded from PackageManager again on every bind; nothing is cached.
        holder.icon.setImageDrawable(task.getAppinfo().loadIcon(packageManager));
        holder.title.setText(task.getTitle());
        holder.check.setButtonTintList(checkColor);
        // Setting the box from the model on each bind clears any tick left over from the row's
        // previous item.
        holder.check.setChecked(task.isChecked());
        // The lambda captures this bind's task, and rebinding the recycled row replaces the
        // listener, so a tap always toggles the item currently shown.
        holder.itemView.setOnClickListener(v -> {
            task.setChecked(!task.isChecked());
            holder.check.setChecked(task.isChecked());
            if (onCheckChanged != null) {
                onCheckChanged.run();
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Looks up the three row views once, when the holder is created.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;
        final CheckBox check;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_app_icon);
            title = view.findViewById(R.id.tv_app_name);
            check = view.findViewById(R.id.cb_app);
        }
    }
}

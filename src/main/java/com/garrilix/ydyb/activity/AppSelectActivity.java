/*
 * Lists installed apps reported by a ScanTask and lets the user tick which ones go on the ignore
 * list. taskInfos is handed to AppSelectAdapter by reference, so onComplete fills it in place and
 * then notifies the adapter. The saved list is one comma-joined string under KEY_IGNORE_LIST in
 * ConfigPrefs. getIgnoredPackages decodes it both for the initial ticks and for every save.
 */
package com.garrilix.ydyb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.walk.base.BaseFragmentActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.adapter.AppSelectAdapter;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ConfigPrefs;
import unnamed.ScanTask;

/**
 * 忽略名单：列出正在运行的应用，勾选的应用加速时不会被结束（KillBackgroundTask 读取这份名单）。
 * 每次勾选都立即保存。
 */
public class AppSelectActivity extends BaseFragmentActivity {

    public enum TYPE_SCREEN {
        IGNORE
    }

    private static final String KEY_TYPE = "data open app select screen";
    private static final String KEY_IGNORE_LIST = "KEY_IGNORE_LIST";

    /**
     * Same list object the adapter displays; it stays empty until the scan completes.
     */
    private final List<TaskInfo> taskInfos = new ArrayList<>();

    public static void launch(Context context, TYPE_SCREEN type) {
        Intent intent = new Intent(context, AppSelectActivity.class);
        intent.putExtra(KEY_TYPE, type);
        context.startActivity(intent);
    }

    /** The packages on the ignore list. */
    public static List<String> getIgnoredPackages() {
        String saved = ConfigPrefs.getString(KEY_IGNORE_LIST, "");
        // An empty or missing value gives an empty list. Otherwise the string is split on commas,
        // so "a.b,c.d" gives [a.b, c.d], and the result is copied into a modifiable ArrayList.
        return TextUtils.isEmpty(saved) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved.split(",")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_select);
        ((TextView) findViewById(R.id.tv_toolbar)).setText(R.string.ignore_list);
        findViewById(R.id.im_back_toolbar).setOnClickListener(v -> finish());
        AppSelectAdapter adapter = new AppSelectAdapter(this, AppSelectAdapter.TYPE_SELECT.CHECK_BOX, taskInfos, null);
        // Called by the adapter after every row tap, so each toggle rewrites the whole stored
        // list.
        adapter.setOnCheckChanged(this::saveIgnoreList);
        ((RecyclerView) findViewById(R.id.rcv_app)).setAdapter(adapter);
        new ScanTask(new ScanTask.ScanCallback() {
            @Override
            public void onProgress(String processName) {
            }

            @Override
            public void onComplete(List<TaskInfo> tasks) {
                List<String> ignored = getIgnoredPackages();
                for (TaskInfo task : tasks) {
                    // A row starts ticked only if its package name is already in the saved list.
                    task.setChecked(ignored.contains(task.getPackageName()));
                }
                // Sorted by title ignoring case before it reaches the shared list, so rows appear
                // alphabetically.
                Collections.sort(tasks, (o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getTitle(), o2.getTitle()));
                taskInfos.addAll(tasks);
                adapter.notifyDataSetChanged();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Apps not running now keep their place on the list. */
    private void saveIgnoreList() {
        // Example: saved "a,b", with b shown unticked and c ticked, gives "a,c". The LinkedHashSet
        // keeps the saved order and drops duplicates, and packages not on screen are left as they
        // were.
        Set<String> ignored = new LinkedHashSet<>(getIgnoredPackages());
        for (TaskInfo task : taskInfos) {
            if (task.isChecked()) {
                ignored.add(task.getPackageName());
            } else {
                ignored.remove(task.getPackageName());
            }
        }
        ConfigPrefs.putString(KEY_IGNORE_LIST, TextUtils.join(",", ignored));
    }
}

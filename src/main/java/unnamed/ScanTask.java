/*
 * doInBackground runs off the main thread and walks the running processes. Each process name goes
 * through publishProgress, which AsyncTask delivers to onProgressUpdate, and the list it returns
 * reaches onPostExecute. A set of package names already seen keeps every package to a single
 * visit.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.garrilix.common.app.AppConfig;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 扫描正在运行的应用：逐个读取 ActivityManager 的运行进程，用 PackageManager 找到其应用，
 * 每个进程名报给 onProgress；结束时 onComplete 得到应用列表（每个包一项，不含本应用和系统应用）。
 * 两个回调都在主线程。
 */
public class ScanTask extends AsyncTask<Void, String, List<TaskInfo>> {

    public interface ScanCallback {
        void onProgress(String processName);

        void onComplete(List<TaskInfo> tasks);
    }

    private final ScanCallback callback;

    public ScanTask(ScanCallback callback) {
        this.callback = callback;
    }

    @Override
    protected List<TaskInfo> doInBackground(Void... voids) {
        Context context = AppConfig.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<TaskInfo> tasks = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // Seeding the set with this app's package makes the duplicate check below skip it like any
        // repeated package.
        seen.add(context.getPackageName());
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null. In that case onComplete receives an empty list
        // and onProgress is never called.
        if (processes == null) {
            return tasks;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            publishProgress(process.processName);
            // Without a package list, the process name is tried as a package name. If no such
            // package is installed, the catch below skips it.
            String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName};
            for (String packageName : packages) {
                // Set.add returns false for a name already present, so a package shared by several
                // processes is looked up only once.
                if (!seen.add(packageName)) {
                    continue;
                }
                try {
                    ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                    // A system package is still recorded as seen, so later processes that share it
                    // are not checked again.
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        tasks.add(new TaskInfo(info, info.loadLabel(packageManager).toString()));
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 进程名不是已安装的包：跳过
                }
            }
        }
        return tasks;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Each publishProgress call passes one name, so values[0] is the whole update.
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(List<TaskInfo> tasks) {
        callback.onComplete(tasks);
    }
}

/*
 * Filters a task list against the package names that AppSelectActivity reports as ignored. It then
 * asks ActivityManager to kill the background processes of each package that remains, on the
 * AsyncTask worker thread. filterTasks is static and can also be used alone to build the list
 * shown to the user.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import com.garrilix.ydyb.activity.AppSelectActivity;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KillBackgroundTask extends AsyncTask<Void, Void, Void> {
    //activityManager是管理运行中进程和程序信息的，
    private ActivityManager activityManager;
    private List<TaskInfo> taskList;
    /**
     * 构造函数,用来初始化变量
     * @param context 传入内容
     * @param taskList List<TaskInfo> 集合
     */
    public KillBackgroundTask(Context context, List<TaskInfo> taskList){
        this.taskList = taskList;
        //通过Context获取到ActivityManager
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * @param taskList 之前获取到的
     * @return 返回一个集合
     */
    public static List<TaskInfo> filterTasks(List<TaskInfo> taskList){
        List<TaskInfo> showTaskList = new ArrayList<TaskInfo>();
        // filterList is the ignore list kept by AppSelectActivity. When it is empty, a non-empty
        // input is returned as the caller's own list object, not a copy.
        List<String> filterList = new ArrayList<String>(AppSelectActivity.getIgnoredPackages());
        // An empty input gives a new empty list; a null input throws NullPointerException.
        if(taskList.isEmpty()){
            return showTaskList;
        }
        //filterList（一个集合）为空,就返回 taskList
        if(filterList.isEmpty()){
            return taskList;
        }
        // Example: tasks for a, b and c with ignored [b] give [a, c]. Matching is exact string
        // equality, and the cost is tasks times ignored names.
        Iterator<TaskInfo> iterator =  taskList.iterator();
        while(iterator.hasNext()){
            TaskInfo taskInfo = iterator.next();
            boolean isShow = true;
            Iterator<String> iteratorFilter = filterList.iterator();
            while(iteratorFilter.hasNext()){
                //经过判断，判断taskInfo的包名是否和filterList的值相同
                String filter = iteratorFilter.next();
                if (taskInfo.getPackageName().equals(filter)) {
                    isShow = false;
                    break;
                }
            }
            if(isShow){
                showTaskList.add(taskInfo);
            }
        }
        return showTaskList;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        List<TaskInfo> showTaskList = filterTasks(taskList);
        //根据showTaskList的集合,然后杀死后台
        try {
            // One try wraps the whole loop, so the first exception, such as a SecurityException
            // without the kill permission, skips every remaining package.
            Iterator<TaskInfo> iterator = showTaskList.iterator();
            while(iterator.hasNext()){
                TaskInfo taskInfo = iterator.next();
                activityManager.killBackgroundProcesses(taskInfo.getAppinfo().packageName);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}

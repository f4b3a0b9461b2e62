/*
 * Shows the tool-version "me" page: a back button, a build label and a custom recycler list of
 * menu entries. Each onResume asks ToolPresenter for data, and the result arrives in onDataLoaded.
 * There each list entry is turned back into JSON with Gson and posted to MessageHandler under its
 * type, and the handler parses it and, for type 5, fills the recycler view. Taps on entries reach
 * onItemClick, which routes by task name to settings activities, system settings screens opened
 * for a result, DispatchActivity or a web view. Permission and activity results run the Callables
 * held in pendingTasks once the checked permission or setting holds.
 */
package com.garrilix.ydyb.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.ccy.ToolUserData1;
import com.garrilix.common.bean.ccy.ToolUserList;
import com.garrilix.common.bean.ccy.ToolUserResultBean;
import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.base.BaseFragment;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.home.activity.UserSettingActivity;
import com.garrilix.walk.utils.PermissionUtils;
import com.garrilix.walk.utils.UrlParser;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.FloatingBallSettingActivity;
import com.garrilix.ydyb.activity.SetMobileFlowActivity;
import com.garrilix.ydyb.activity.ToolSettingActivity;
import com.garrilix.ydyb.bean.ToolUserData2Bean;
import com.garrilix.ydyb.bean.ToolUserData4Bean;
import com.garrilix.ydyb.bean.ToolUserList4;
import com.garrilix.ydyb.view.ToolUserRecycerView2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppInfoHelper;
import unnamed.RequestRepository;
import unnamed.ToolPresenter;

/**
 * 工具版我的-主页
 */
public class ToolUserFragment3 extends BaseFragment implements View.OnClickListener, RequestRepository.RequestCallback, ToolUserRecycerView2.OnItemClickListener {

    /**
     * Filled by MessageHandler for type 5; taps on its items come back to onItemClick.
     */
    ToolUserRecycerView2 recyclerView;
    private ImageView backImage;
    private Activity activity;
    private TextView uidText;

    /**
     * Stores hideBack in the arguments, and onCreateView reads it back with false as the default.
     */
    public static ToolUserFragment3 newInstance(boolean hideBack) {
        Bundle args = new Bundle();
        args.putBoolean("hideBack", hideBack);
        ToolUserFragment3 fragment = new ToolUserFragment3();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Built in onCreateView with this fragment as its RequestCallback, and used only in onResume.
     */
    private ToolPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "工具版我的界面";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View mHomeView = inflater.inflate(R.layout.fragment_tool_user3, container, false);
        boolean hideBack = false;
        Bundle args = getArguments();
        if (args != null) {
            hideBack = args.getBoolean("hideBack", false);
        }
        // The presenter has to exist before onResume, which is the only place that calls
        // requestData.
        presenter = new ToolPresenter(getContext(), this);
        initView(mHomeView);
        return mHomeView;
    }

    @Override
    public void initStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(true);
        immersionBar.statusBarColor("#000000");
        immersionBar.navigationBarColor("#000000");
        immersionBar.statusBarDarkFont(false, 0.2f);
        immersionBar.init();

    }

    private void initView(View view) {
        backImage = view.findViewById(R.id.weight_play_add_back);
        TextView total_step = view.findViewById(R.id.total_step);
        uidText = view.findViewById(R.id.uid);
        recyclerView = view.findViewById(R.id.tool_user_RecycerView);
        recyclerView.setOnClickItemListener(this);
        backImage.setOnClickListener(this);
        // The view with id uid shows "Build:" followed by the build version.
        uidText.setText("Build:" + AppInfoHelper.getInstance().getBuildVersion());
    }

    @Override
    public void onStateChanged(boolean success, int type, String msg) {

    }

    @Override
    public void onDataLoaded(Object obj, int type, String key) {
        // gson and handler are set by field initializers when the fragment is constructed, so in
        // practice this drops results that arrive after the page is destroyed, or with a null
        // object.
        if (isPageDestroyed() || gson == null || handler == null || obj == null) {
            return;
        }
        // The cast assumes a ToolUserResultBean; an empty list returns without posting anything.
        ToolUserResultBean result = (ToolUserResultBean) obj;
        List<ToolUserList> list = result.getList();
        if (list.isEmpty()) {
            return;
        }
        //按类型分发给 Handler 解析
        for (int i = 0; i < list.size(); i++) {
            // Each entry's data is turned back into JSON text so that the handler can parse it
            // into the class that matches its type; the entry's type becomes msg.what.
            String json = gson.toJson(list.get(i).getData());
            Message msg = handler.obtainMessage();
            msg.what = list.get(i).getType();
            Bundle bundle = new Bundle();
            bundle.putString(resultDateKey, json);
            msg.setData(bundle);
            // Messages are queued rather than handled inline, so parsing runs later on the
            // handler's looper; three entries queue three messages in list order.
            handler.sendMessage(msg);
        }
    }

    /**
     * Being an inner class, it reads gson, resultDateKey and recyclerView directly. It checks for
     * a destroyed page again, because the page may close between posting and handling. Cases 2 and
     * 14 only parse, case 5 passes a non-empty list to the recycler view, and any other what value
     * is ignored.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (isPageDestroyed() || gson == null || message == null || message.getData() == null) {
                return;
            }
            String json = "";
            switch (message.what) {
                case 2:
                    json = message.getData().getString(resultDateKey);
                    ToolUserData1 data1 = gson.fromJson(json, ToolUserData1.class);
                    break;
                case 14:
                    json = message.getData().getString(resultDateKey);
                    ToolUserData2Bean data2 = gson.fromJson(json, ToolUserData2Bean.class);
                    break;
                case 5:
                    json = message.getData().getString(resultDateKey);
                    ToolUserData4Bean data4 = gson.fromJson(json, ToolUserData4Bean.class);
                    // A null or empty list leaves the recycler view's current items in place.
                    if (data4 != null && data4.getList() != null && !data4.getList().isEmpty()) {
                        recyclerView.setDataList((ArrayList) data4.getList());
                    }
                    break;
            }
        }
    }


    /**
     * Each Callable runs when a permission or settings check succeeds; an exception from one is
     * printed and the rest still run.
     */
    private List<Callable<Void>> pendingTasks = new ArrayList<>();

    /**
     * Runs every queued task in order without removing any from the list.
     */
    public void retryPendingTasks() {
        for (Callable<Void> task : pendingTasks) {
            try {
                task.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only request codes 111 and 118 and checks only the first result. On a grant,
        // each task runs and the queue is then cleared. An empty result array leaves the queue
        // untouched.
        if (requestCode == 111 || requestCode == 118) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //重新执行剩下的Task；
                for (Callable<Void> task : pendingTasks) {
                    try {
                        task.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingTasks.clear();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each code is matched against the code used to launch the settings screen (114 from
        // batteryOpt, 112 from usageAccess), and the queue runs only if the setting re-checks as
        // granted. The 115 and 113 checks also require API level 23 or above, because canWrite and
        // canDrawOverlays exist only from there.
        if (requestCode == 114) {
            if (PermissionUtils.isIgnoringBatteryOptimizations(activity)) {
                retryPendingTasks();
            }
        }
        if (requestCode == 112) {
            if (PermissionUtils.hasUsageStatsPermission(activity)) {
                retryPendingTasks();
            }
        }
        if (requestCode == 115) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.System.canWrite(activity)) {
                retryPendingTasks();
            }
        }
        if (requestCode == 113) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(activity)) {
                retryPendingTasks();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Tapping the back image finishes the host activity.
        if (view.getId() == R.id.weight_play_add_back) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment.
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * Bundle key shared by onDataLoaded when posting and by MessageHandler when reading.
     */
    String resultDateKey = "resultDate";
    Gson gson = new Gson();

    /**
     * 菜单栏点击
     */
    @Override
    public void onItemClick(ToolUserList4 item) {
        if (item == null) {
            return;
        }
        String url = item.getUrl();
        // Task URLs route by task name; appUpgrade and version fall into empty branches here.
        if (UrlParser.isTaskUrl(url)) {
            String task = UrlParser.getTask(url);
            if ("appUpgrade".equals(task)) {
                // 检查更新：此页不处理
            } else if ("version".equals(task)) {
                // 手机版本：此页不处理
            } else if ("xfqSet".equals(task)) {
                //悬浮球设置
                Intent intent = new Intent(activity, FloatingBallSettingActivity.class);
                startActivity(intent);
            } else if ("setMeal".equals(task)) {
                // The activity is started from the host activity, so the overridePendingTransition
                // call right after it applies a fade to this one transition.
                Intent intent = new Intent(activity, SetMobileFlowActivity.class);
                activity.startActivity(intent);
                //动画过渡(渐变)
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
            } else if ("about".equals(task)) {
                Intent intent = new Intent(activity, ToolSettingActivity.class);
                startActivity(intent);
            } else if ("batteryOpt".equals(task)) {
                // 电池优化白名单：onActivityResult(114) 复查
                startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName())), 114);
            } else if ("usageAccess".equals(task)) {
                // 使用情况访问权限：onActivityResult(112) 复查
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 112);
            } else if ("zxzh".equals(task)) {
                // zxzh opens user settings with isTool set to true.
                Intent intent = new Intent(activity, UserSettingActivity.class);
                intent.putExtra("isTool", true);
                startActivity(intent);
            } else {
                // Any other task goes to DispatchActivity with the full URL as its extra string.
                DispatchActivity.dispatch(activity, task, item.getUrl() + "");
            }
        } else {
            //H5
            AppConfig.instance.setOpenWebView(true);
            // Non-task URLs open the web view, using h5Url when url is empty, with Task "Login"
            // and the entry text as its title.
            Intent intent = new Intent(activity, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("Url", TextUtils.isEmpty(url) ? item.getH5Url() : url);
            bundle.putString("Task", "Login");
            bundle.putString("Title", item.getText());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public boolean isReady() {
        // Returns true in every case.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requesting in onResume reloads the menu each time the page returns to the foreground,
        // for example after a settings screen opened from a tap is closed.
        if (presenter != null) {
            presenter.requestData();
        }
    }
}

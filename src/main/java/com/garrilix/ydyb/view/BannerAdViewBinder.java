/*
 * Binds a BannerAdInfo row into a task list item and routes taps on it. onBindViewHolder saves the
 * item's times count into ConfigPrefs for two ad types and copies the item's fields into the
 * holder. It then loads the icons with Glide and decides whether the claimed button, the countdown
 * or the active button shows. The holder is its own click listener and works only from the fields
 * copied at bind time. It ignores taps while timeView is visible, then sends deep links to a
 * reward ad, an external app or DispatchActivity; shopping-app URLs go to the installed app or a
 * reward ad, and any other URL opens WebViewActivity. After routing, it reports the task id to the
 * TaskCallback given at construction, if any.
 */
package com.garrilix.ydyb.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.walk.BannerAdInfo;
import com.garrilix.common.event.EventType;
import com.garrilix.common.webview.WebViewActivity;
import com.garrilix.walk.home.activity.DispatchActivity;
import com.garrilix.walk.utils.AppInstallUtils;
import com.garrilix.walk.utils.TimeUtils;
import com.garrilix.walk.utils.UrlParser;
import com.garrilix.ydyb.R;

import java.net.URLDecoder;

import me.drakeet.multitype.ItemViewBinder;

import unnamed.LogUtils;
import unnamed.RewardTracker;
import unnamed.ConfigPrefs;
import unnamed.TaskCallback;
import unnamed.ToastUtil;

/**
 * Banner广告
 */
public class BannerAdViewBinder extends ItemViewBinder<BannerAdInfo, BannerAdViewBinder.BannerAdViewHolder> {

    /**
     * The adapter position of the row being bound. Each bind copies it into the holder, which
     * passes it to WebViewActivity as "position".
     */
    private int position;
    /**
     * Null when the no-argument constructor is used; the holder checks for null before calling
     * onTaskClick.
     */
    private TaskCallback taskCallback;

    /**
     * Rows bound by this instance still route clicks, but they never report a task click.
     */
    public BannerAdViewBinder() {
    }

    public BannerAdViewBinder(TaskCallback taskCallback) {
        this.taskCallback = taskCallback;
    }


    @NonNull
    @Override
    protected BannerAdViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new BannerAdViewHolder(layoutInflater.inflate(R.layout.wifi_task_banner_layout, viewGroup, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerAdViewHolder bannerAdViewHolder, @NonNull BannerAdInfo bannerAdInfo) {

        // Returns before touching the holder, so a recycled holder keeps the views and data of its
        // previous item.
        if (bannerAdInfo == null) {
            return;
        }
        // Each bind of a matching row overwrites the stored value, so the last bound item of each
        // type decides what ConfigPrefs holds.
        if ("tencentDownload".equals(UrlParser.getAdType(bannerAdInfo.getUrl()))) {
            //储存当前sdk应用下载广告的次数信息
            ConfigPrefs.INSTANCE.put("key_sdk_app_times", bannerAdInfo.getTimes());
        }
        if("tencentVideo".equals(UrlParser.getAdType(bannerAdInfo.getUrl()))){
            //储存当前sdk视频广告的次数信息
            ConfigPrefs.INSTANCE.put("key_sdk_video_times", bannerAdInfo.getTimes());
        }

        // Copied into the holder because RecyclerView reuses holders, and a click must see the
        // position of the item bound last.
        position = getPosition(bannerAdViewHolder);
        bannerAdViewHolder.position = position;
        bannerAdViewHolder.taskCallback = taskCallback;
        bannerAdViewHolder.adInfo = bannerAdInfo;
        bannerAdViewHolder.taskId = bannerAdInfo.getTask_id();
        bannerAdViewHolder.viewTime = bannerAdInfo.getViewTime();
        // An empty reward becomes "0", so DispatchActivity always receives a number string: ""
        // gives "0", and "20" stays "20".
        bannerAdViewHolder.rewardGold = TextUtils.isEmpty(bannerAdInfo.getRewardGold()) ? "0" : bannerAdInfo.getRewardGold();
        bannerAdViewHolder.url = bannerAdInfo.getUrl();
        bannerAdViewHolder.title = bannerAdInfo.getTitle();
        bannerAdViewHolder.hasGot = bannerAdInfo.isHasGot();

        /**
         * 加载标准动图格式的Gif
         */
        String iconUrl = bannerAdInfo.getIcon();
        // Only a literal ".gif" suffix takes the animated path; ".GIF" or a query string after
        // ".gif" falls through to the static load below.
        if(iconUrl != null && iconUrl.endsWith(".gif")){
            LogUtils.debug("iconUrl","gif iconUrl = "+iconUrl);
            Glide.with(AppConfig.context).asGif().format(DecodeFormat.PREFER_ARGB_8888).diskCacheStrategy(DiskCacheStrategy.RESOURCE).load(bannerAdInfo.getIcon()).into(bannerAdViewHolder.iconView);
        }else {
            //加载图片
            Glide.with(AppConfig.context).load(bannerAdInfo.getIcon()).into(bannerAdViewHolder.iconView);
        }

        bannerAdViewHolder.titleView.setText(bannerAdInfo.getTitle());
        bannerAdViewHolder.detailContentView.setText(bannerAdInfo.getContent());
        bannerAdViewHolder.buttonView.setText(bannerAdInfo.getBtnContent());

        // The reward icon and amount show only for a non-empty value other than "0". For example,
        // "5" shows both, while "" or "0" hides the icon and clears the text.
        if (!TextUtils.isEmpty(bannerAdInfo.getRewardGold()) && !"0".equals(bannerAdInfo.getRewardGold())) {
            bannerAdViewHolder.rewardIconView.setVisibility(View.VISIBLE);
            bannerAdViewHolder.goldNumberView.setText(bannerAdInfo.getRewardGold());
            Glide.with(bannerAdViewHolder.itemView.getContext()).load(bannerAdInfo.getRewardIcon()).into(bannerAdViewHolder.rewardIconView);
        } else {
            bannerAdViewHolder.goldNumberView.setText("");
            bannerAdViewHolder.rewardIconView.setVisibility(View.GONE);
        }

        //默认设置分割线为不可见
        bannerAdViewHolder.dividerView.setVisibility(View.GONE);
        //次数已用完或已领取，则显示已领取且不可点击
        if ((bannerAdInfo.getTimes() != 0 && bannerAdInfo.getMaxTimes() != 0 && bannerAdInfo.getTimes() >= bannerAdInfo.getMaxTimes())
                || bannerAdInfo.isHasGot()) {
            // Claimed state: both counts are non-zero with times >= maxTimes (times 3 of max 3),
            // or hasGot is set. A zero count in either field skips the limit test, so times 0 of
            // max 3 is not claimed.
            bannerAdViewHolder.timeView.setVisibility(View.GONE);
            bannerAdViewHolder.countDownTipsView.setVisibility(View.GONE);
            bannerAdViewHolder.buttonLayout.setVisibility(View.VISIBLE);
            // Overrides the btnContent text set above, for claimed rows only.
            bannerAdViewHolder.buttonView.setText("已领取");
            bannerAdViewHolder.buttonView.setBackgroundResource(R.drawable.task_btn_main_disable);
        } else {
            //设置奖励按钮为可点击样式
            bannerAdViewHolder.buttonView.setBackgroundResource(R.drawable.selector_main_app_task);
        }
        //再次检查，若剩余倒计时大于0且没领取，则显示倒计时,隐藏按钮
        if (bannerAdInfo.getCountdown() > 0 && !bannerAdInfo.isHasGot()) {
            //给出倒计时提示
            bannerAdViewHolder.timeView.setVisibility(View.VISIBLE);
            // Shows only when the row is unclaimed, even if times has reached maxTimes; the
            // countdown then replaces the button, and onClick refuses taps.
            bannerAdViewHolder.countDownTipsView.setVisibility(View.VISIBLE);
            //隐藏可点击按钮
            bannerAdViewHolder.buttonLayout.setVisibility(View.GONE);
            // The countdown is in seconds and formatTime takes milliseconds, so a countdown of 90
            // is passed as 90000.
            String time = TimeUtils.formatTime(bannerAdInfo.getCountdown() * 1000);
            bannerAdViewHolder.timeView.setText(time);
        } else {
            //设置按钮可点击
            bannerAdViewHolder.buttonLayout.setVisibility(View.VISIBLE);
            //隐藏倒计时提示
            bannerAdViewHolder.timeView.setVisibility(View.GONE);
            // Claimed rows with no countdown reach this branch too, so they show the disabled
            // "已领取" button.
            bannerAdViewHolder.countDownTipsView.setVisibility(View.GONE);
        }

        //次数和最大次数都为0时显示按钮
        if (bannerAdInfo.getTimes() == 0 && bannerAdInfo.getMaxTimes() == 0) {
            // Runs after the countdown block on purpose: a row with both counts at 0 shows its
            // button and can be tapped even when its countdown is above 0.
            bannerAdViewHolder.timeView.setVisibility(View.GONE);
            bannerAdViewHolder.countDownTipsView.setVisibility(View.GONE);
            bannerAdViewHolder.buttonLayout.setVisibility(View.VISIBLE);
        }
        //隐藏按钮提示
        bannerAdViewHolder.buttonTipsView.setVisibility(View.GONE);
    }

    /**
     * Holds the row's views and a snapshot of the bound item; onClick reads only this snapshot, so
     * it must be refreshed on every bind.
     */
    static class BannerAdViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {


        private ImageView iconView;
        private TextView buttonView;
        private TextView buttonTipsView;
        private LinearLayout buttonLayout;
        private View dividerView;
        private TextView detailContentView;
        private TextView titleView;
        private ImageView rewardIconView;
        private TextView countDownTipsView;
        private TextView goldNumberView;
        private int position;
        private TaskCallback taskCallback;
        private String taskId;
        private int viewTime;
        private String title;
        private boolean hasGot;
        private BannerAdInfo adInfo;
        private String rewardGold;
        private String url;
        /**
         * Its visibility also gates clicks: onClick does nothing while the countdown is shown.
         */
        public TextView timeView;

        /**
         * Looks up every child view once and makes the whole row clickable.
         */
        BannerAdViewHolder(@NonNull View bannerAdItemView) {
            super(bannerAdItemView);
            iconView = bannerAdItemView.findViewById(R.id.icon);
            buttonView = bannerAdItemView.findViewById(R.id.button);
            buttonTipsView = bannerAdItemView.findViewById(R.id.button_tips);
            buttonLayout = bannerAdItemView.findViewById(R.id.button_lay);
            dividerView = bannerAdItemView.findViewById(R.id.divider);
            detailContentView = bannerAdItemView.findViewById(R.id.detail_content);
            titleView = bannerAdItemView.findViewById(R.id.title);
            rewardIconView = bannerAdItemView.findViewById(R.id.rewardIconIV);
            countDownTipsView = bannerAdItemView.findViewById(R.id.count_down_view_tips);
            goldNumberView = bannerAdItemView.findViewById(R.id.taskGoldNumberTV);
            timeView = bannerAdItemView.findViewById(R.id.tv_time);
            bannerAdItemView.setOnClickListener(this);
        }

        /**
         * Gets the presenter for the activity and sets up a RewardTracker for AD_TASK. The same
         * 9000 value goes to both the load parameters and the error report; only a failed load is
         * acted on.
         */
        private void showFullRewardAd(Activity activity) {
            BestInterFullRewardAdPresenter adPresenter = BestInterFullRewardAdPresenter.Companion.getInstance(activity);
            RewardTracker tracker = new RewardTracker(activity);
            tracker.setup(EventType.AD_TASK, "", "");
            adPresenter.loadAd(activity, tracker.buildLoadParams(9000, EventType.AD_TASK), new BestInterFullRewardAdPresenter.Listener() {

                @Override
                public void onAdLoaded(int i) {
                }

                @Override
                public void onAdClosed(int i) {
                }

                @Override
                public void onAdFailed(int i) {
                    tracker.reportError(9000, EventType.AD_TASK, "");
                }
            });
        }

        /**
         * Decodes the whole URL, splits it on "&" and returns the text after the first segment
         * that starts with "url=". For example, "a%3Db&url=c%2Fd" decodes to "a=b&url=c/d" and
         * returns "c/d". It returns "" for empty input or when no segment matches.
         */
        private String extractUrlParam(String url) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            url = URLDecoder.decode(url);
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            String[] urlList = url.split("&");
            if (urlList == null) {
                return "";
            }
            for (int i = 0; i < urlList.length; i++) {
                String urlLine = urlList[i];
                if (!TextUtils.isEmpty(urlLine)
                        && urlLine.startsWith("url=")) {
                    return urlLine.substring("url=".length());
                }
            }
            return "";
        }

        /**
         * Control flow: a deep link goes by ad type, a shopping-app URL goes to that app, and
         * anything else opens the web view. Afterwards the task click is reported, unless an early
         * return was taken.
         */
        @Override
        public void onClick(View v) {
            if (this.itemView == null) {
                return;
            }
            final Context context = this.itemView.getContext();
            if (context == null) {
                return;
            }
            //倒计时显示中不可点击
            if (timeView == null || timeView.getVisibility() == View.VISIBLE) {
                // Also returns when the layout has no tv_time view, so such a row can never be
                // tapped.
                return;
            }

            // From here on, adType must not be null, because the contains() call below needs a
            // value.
            if (UrlParser.isDeepLink(url)) {
                String adType = UrlParser.getAdType(url);
                LogUtils.info("HomeTaskItemViewBinder", "-----" + adType + "-----");
                if ("rewardVideo".equals(adType)) { //激励视频广告
                    // The row's context must be an Activity here, or the cast throws
                    // ClassCastException.
                    showFullRewardAd((Activity) context);
                } else if (adType.contains("appInstall")) {
                    // Returning here also skips the task-click report at the end.
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    // Only warns; the deep link below still opens even for a claimed task.
                    if(hasGot){
                        ToastUtil.showToast("任务已经领取");
                    }
                    // With no reward amount, the tap itself claims the task: adInfo is updated, so
                    // a later rebind shows the disabled "已领取" state.
                    if(adInfo != null && TextUtils.isEmpty(adInfo.getRewardGold())){
                        adInfo.setBtnContent("已领取");
                        adInfo.setHasGot(true);
                        hasGot = true;
                        buttonView.setText("已领取");
                        buttonView.setBackgroundResource(R.drawable.task_btn_main_disable);
                    }
                    String urlParam = extractUrlParam(url);
                    //deeplink 跳转
                    LogUtils.debug("HomeTaskItemViewBinder", "url =" + urlParam);
                    // The catch covers ActivityNotFoundException when no app handles the URI,
                    // including an empty result from extractUrlParam.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(urlParam);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other deep-link type is passed on with rewardGold, which bind has
                    // already turned from empty into "0".
                    DispatchActivity.start(context, adType, rewardGold, EventType.AD_TASK);
                }

            } else if (!TextUtils.isEmpty(url) && (url.startsWith("tbopen://") || url.startsWith("tmall://")
                    || url.startsWith("taobao://") || url.startsWith("m.taobao.com"))) {
                // Opens the app for the checked package when it is installed; otherwise a reward
                // ad is shown instead of the link.
                if (AppInstallUtils.isInstalled(context, "com.taobao.taobao")) {
                    AppInstallUtils.openApp(context, "com.taobao.taobao", url);
                    LogUtils.debug("HomeTaskItemViewBinder", "taobao mUrl = " + url);
                } else {
                    showFullRewardAd((Activity) context);
                    LogUtils.debug("HomeTaskItemViewBinder", "is not install taobao app");
                }
            } else {
                // Opens the web view with the URL, the title, "H5AD" as the task, the view time,
                // the claimed flag and the bound position as extras.
                Intent intent = new Intent(context, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Url", url);
                bundle.putString("Title", title);
                bundle.putString("Task", "H5AD");
                bundle.putInt("ViewTime", viewTime);
                bundle.putBoolean("HasGot", hasGot);
                bundle.putInt("position", position);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

            // 通知任务点击
            if (taskId != null && !TextUtils.isEmpty(taskId) && taskCallback != null) {
                // Runs after every branch above that does not return early, whether or not the
                // launch succeeded.
                taskCallback.onTaskClick(taskId);
                LogUtils.info("HomeTaskItemViewBinder", "--mTaskId = " + taskId);
            }
        }

    }
}

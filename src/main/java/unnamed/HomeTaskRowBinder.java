package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.common.bean.walk.HomeRewardVideoTaskEvent;
import com.garrilix.common.bean.walk.HomeTaskItem;
import com.garrilix.common.bean.walk.ShowCountDownDialogEvent;
import com.garrilix.common.event.EventType;
import com.garrilix.walk.R;

import me.drakeet.multitype.ItemViewBinder;

import org.greenrobot.eventbus.EventBus;

/**
 * A task row of the home feed (icon, title, reward, button). While the task counts down, the
 * button shows the time left and a tap on the row shows the count-down dialog; otherwise a tap
 * does the task: its reward video first when it has an ad kind, then the claim
 * (HomeRewardVideoTaskEvent type 1, which the home page sends to the server), or for a task with
 * a ratio the home page's gold dialog (EventType), which claims it.
 */
public abstract class HomeTaskRowBinder<T extends HomeTaskItem> extends ItemViewBinder<T, HomeTaskRowBinder.Holder> {
    /** The reward video code of the feed's tasks. */
    static final int AD_CODE = 5000;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView iconIv;
        final TextView titleTv;
        final TextView descTv;
        final TextView btnTv;

        Holder(View view) {
            super(view);
            iconIv = view.findViewById(R.id.iconIv);
            titleTv = view.findViewById(R.id.titleTv);
            descTv = view.findViewById(R.id.descTv);
            btnTv = view.findViewById(R.id.btnTv);
        }
    }

    @NonNull
    @Override
    protected Holder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new Holder(inflater.inflate(R.layout.item_home_task, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull Holder holder, @NonNull T item) {
        holder.iconIv.setImageResource(iconRes());
        holder.titleTv.setText(item.getTitle());
        holder.descTv.setText(TextUtils.isEmpty(item.getDesc()) ? "+" + item.getGold() + "金币" : item.getDesc());
        int countdown = countdown(item);
        holder.btnTv.setEnabled(countdown <= 0);
        holder.btnTv.setText(countdown > 0 ? countdownText(countdown) : buttonText(item));
        holder.btnTv.setOnClickListener(v -> {
            if (countdown(item) <= 0) {
                onTaskClick(v.getContext(), item);
            }
        });
        // While it counts down, taps on the grey button go through to the row.
        holder.btnTv.setClickable(countdown <= 0);
        holder.itemView.setOnClickListener(v -> {
            if (countdown(item) > 0) {
                EventBus.getDefault().post(new ShowCountDownDialogEvent(true, countdown(item), item.getId()));
            }
        });
    }

    protected abstract int iconRes();

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String countdownText(int seconds) {
        return seconds >= 3600 ? seconds / 3600 + ":" + DateUtil.formatSeconds(seconds % 3600) : DateUtil.formatSeconds(seconds);
    }

    /** Seconds until the task may be done again; 0 when it may be done now. */
    protected int countdown(T item) {
        return 0;
    }

    protected String buttonText(T item) {
        return "去完成";
    }

    protected void onTaskClick(Context context, T item) {
        doTask(context, item.getId(), item.getAdType(), null, 0);
    }

    /** Plays the task's reward video when it has an ad kind, then claims the task once the video rewarded. */
    static void doTask(Context context, String task, String adType, String ratio, int position) {
        if (TextUtils.isEmpty(adType) || !(context instanceof Activity)) {
            claim(task, adType, ratio);
            return;
        }
        Activity activity = (Activity) context;
        RewardAdHelper helper = new RewardAdHelper(activity);
        helper.init(position, task, adType);
        BestInterFullRewardAdPresenter.Companion.getInstance(activity).showRewardAd(activity,
                helper.buildAdParams(AD_CODE, position), new BestInterFullRewardAdPresenter.RewardAdListener() {
                    @Override
                    public void onAdShow(int adSource) {
                    }

                    @Override
                    public void onReward(int adSource) {
                        helper.reportReward(AD_CODE, position, task);
                        claim(task, adType, ratio);
                    }

                    @Override
                    public void onAdClose(int adSource) {
                    }
                });
    }

    static void claim(String task, String adType, String ratio) {
        EventBus.getDefault().post(ratio == null
                ? new HomeRewardVideoTaskEvent(HomeRewardVideoTaskEvent.POSITION_FLOW_REWARD_TASK, task, 1)
                : new EventType(true, EventType.POSITION_CHARGE_TASK, adType, null, task, ratio));
    }
}

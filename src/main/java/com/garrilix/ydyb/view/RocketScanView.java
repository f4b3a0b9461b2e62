/*
 * Shows a device-boost scan screen and runs its animations. The constructor inflates the layout
 * and caches child views; all other methods need this first. startScan shows the view, builds
 * eight pulsing and rotating ring images, then calls animateProgress. A ValueAnimator then walks
 * task indices through updateProgress, which shows each task's title and app icon. When it reaches
 * the last index it posts stopListener.onStop once, guarded by the shared stopPosted flag.
 * startRocketAnimation starts the spinner and Lottie scan, showFinish stops both, setOptimizedTime
 * reveals the two buttons, and onClick passes their taps to the registered listener.
 */
package com.garrilix.ydyb.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garrilix.walk.utils.ProgressAnimUtils;
import com.garrilix.walk.widget.RoundedImageView;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.bean.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationStopListener;
import unnamed.DensityUtil;
import unnamed.ViewAnimationBuilder;
import unnamed.ViewAnimations;

public class RocketScanView extends RelativeLayout implements View.OnClickListener {
    View mainLayout;
    View startAnimView;
    RelativeLayout animContainer;
    ImageView scanningImage;
    RoundedImageView appIcon;
    TextView contentDoneText;
    TextView contentText;
    TextView presentText;
    TextView presentContentText;
    TextView detailText;
    TextView speedUpText;
    private PackageManager packageManager;
    private Context context;
    LottieAnimationView scanAnimation;

    public interface OnRocketActionListener {
        void onSpeedUpClick();

        void onDetailClick();
    }

    /**
     * Eight ring drawables. startScan reads indexes 0 to 7 without a bounds check, so this array
     * must keep at least eight entries.
     */
    private Integer[] profileImages = new Integer[]{R.drawable.boost_profile_0,
            R.drawable.boost_profile_1,
            R.drawable.boost_profile_2,
            R.drawable.boost_profile_3,
            R.drawable.boost_profile_4,
            R.drawable.boost_profile_5,
            R.drawable.boost_profile_6,
            R.drawable.boost_profile_7};
    private OnRocketActionListener actionListener;
    /**
     * Reset by animateProgress at the start of every run and set on the first frame that lands on
     * the last index. Without it, each later frame at that index would post another onStop.
     */
    private boolean stopPosted;

    /**
     * This is the only constructor, so the view can only be created from layout XML or with an
     * explicit AttributeSet. Views are looked up here, so any setter called afterwards finds
     * non-null fields.
     */
    public RocketScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void hideView() {
        setVisibility(View.GONE);
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Passing this as the root attaches the inflated layout as this RelativeLayout's child.
        // The returned view is therefore this layout itself, and the lookups below search its
        // subtree.
        View view = inflater.inflate(R.layout.layout_animation_rocket, this);
        scanAnimation = view.findViewById(R.id.ll_anmation_scan);
        scanningImage = view.findViewById(R.id.im_scanning);
        presentText = view.findViewById(R.id.present);
        presentContentText = view.findViewById(R.id.present_content);
        contentDoneText = view.findViewById(R.id.tv_content_done);
        animContainer = view.findViewById(R.id.layout_anim_container);
        appIcon = view.findViewById(R.id.im_iconApp);
        contentText = view.findViewById(R.id.tv_content);
        startAnimView = view.findViewById(R.id.ll_anmation_start);
        mainLayout = view.findViewById(R.id.ll_main);
        speedUpText = view.findViewById(R.id.speedUpTv);
        detailText = view.findViewById(R.id.tv_detail);
        packageManager = context.getPackageManager();

        detailText.setOnClickListener(this);
        speedUpText.setOnClickListener(this);
    }

    /**
     * getAnimatedValue returns the Integer from ValueAnimator.ofInt, which is turned back into an
     * int index in 0..size-1. For example, with five tasks the index runs 0,1,2,3,4. Index 4
     * triggers a single onStop 1000 ms after the frame that first reaches it. new Handler() binds
     * to the Looper of the thread running the animator.
     */
    private void updateProgress(List<TaskInfo> taskInfoList, AnimationStopListener stopListener, ValueAnimator animation) {
        int newProgress = Integer.parseInt(animation.getAnimatedValue().toString());
        setContentDone(this.context.getString(R.string.hibernation) + taskInfoList.get(newProgress).getTitle());
        appIcon.setImageDrawable(taskInfoList.get(newProgress).getAppinfo().loadIcon(packageManager));
        // With one item every frame shows index 0, so the stop is posted only once per scan.
        if (newProgress == taskInfoList.size() - 1 && !stopPosted) {
            stopPosted = true;
            new Handler().postDelayed(() -> {
                stopListener.onStop();
            }, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //详情
            case R.id.tv_detail:
                // Hiding is delayed by the same 1000 ms as the FadeOut so the fade can finish
                // before the view goes GONE. The speed-up branch below only hides startAnimView
                // and leaves this view on screen.
                new Handler().postDelayed(() -> hideView(), 1000);
                YoYo.with(Techniques.FadeOut)
                        .duration(1000)
                        .playOn(this);
                if (actionListener != null) {
                    actionListener.onDetailClick();
                }
                if (startAnimView != null) {
                    startAnimView.setVisibility(View.INVISIBLE);
                }
                break;
            //一键加速
            case R.id.speedUpTv:
                if (actionListener != null) {
                    actionListener.onSpeedUpClick();
                }
                if (startAnimView != null) {
                    startAnimView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * The text view is made visible even when text is null or empty. In that case its previous
     * text stays in place. API 24+ uses the flags overload of Html.fromHtml, and older releases
     * use the one-argument form.
     */
    public void setContentDone(String text) {
        contentDoneText.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentDoneText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                contentDoneText.setText(Html.fromHtml(text));
            }

        }
    }

    /**
     * Unlike setContentDone, this leaves visibility untouched. Null or empty input is ignored.
     */
    public void setPresent(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                presentText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
            } else {
                presentText.setText(Html.fromHtml(text));
            }

        }
    }

    public void setActionListener(OnRocketActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * delayTime is the time per item, and taskInfoList must not be empty. Each call adds eight
     * new ring views to animContainer.
     */
    public void startScan(List<TaskInfo> taskInfoList, long delayTime, AnimationStopListener stopListener) {
        this.setVisibility(View.VISIBLE);
        scanAnimation.setVisibility(INVISIBLE);
        contentText.setVisibility(INVISIBLE);
        List<ImageView> profileImageViews = new ArrayList<>();
        // Each ring fills the container, is centred, and gets 30 dp of top and bottom padding
        // converted by DensityUtil. Start delays are staggered at 300 ms per index, so they run 0,
        // 300, ... 2100 ms.
        for (int i = 0; i < 8; i++) {
            Integer profileImage = profileImages[i];
            ImageView imageView = new ImageView(context);
            LayoutParams imageViewLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            imageViewLayout.addRule(CENTER_IN_PARENT, TRUE);
            imageView.setLayoutParams(imageViewLayout);
            imageView.setImageResource(profileImage);
            imageView.setPadding(0, DensityUtil.dp2px(context, 30), 0, DensityUtil.dp2px(context, 30));
            imageView.setAlpha(0.5f);
            profileImageViews.add(imageView);
            animContainer.addView(imageView);
            ViewAnimationBuilder builder = ViewAnimations.animate(imageView);
            builder.duration(10000);
            builder.alpha(0.5f, 1.0f);
            builder.scale(0.5f, 1.1f, 1.0f);
            builder.startDelay(300 * i);
            builder.start();

        }
        // The app icon pulses with the same 10000 ms scale sequence as the rings, with repeatCount
        // 300.
        ViewAnimationBuilder appIconBuilder = ViewAnimations.animate(appIcon);
        appIconBuilder.duration(10000);
        appIconBuilder.scale(0.9f, 1.1f, 1.0f);
        appIconBuilder.repeatCount(300);
        appIconBuilder.start();

        // Spin settings by ring index: 0 and 5 turn 1440° in 20 s. 1 and 2 turn 360° in opposite
        // directions over 80 s. 3 and 4 turn 720° in opposite directions over 360 s and repeat
        // without end. 6 turns -2160° in 20 s. 7 uses presetAnimation. All except 3 and 4 have
        // repeatCount 2.
        ViewAnimationBuilder first = ViewAnimations.animate(profileImageViews.get(0));
        first.rotation(0.0f, 1440.0f);
        first.duration(20000);
        first.interpolator(new AccelerateDecelerateInterpolator());
        first.repeatMode(-1);
        first.repeatCount(2);
        first.start();

        ViewAnimationBuilder second = ViewAnimations.animate(profileImageViews.get(1));
        second.rotation(0.0f, 360.0f);
        second.duration(80000);
        second.interpolator(new LinearInterpolator());
        second.repeatMode(-1);
        second.repeatCount(2);
        second.start();

        ViewAnimationBuilder third = ViewAnimations.animate(profileImageViews.get(2));
        third.rotation(0.0f, -360.0f);
        third.duration(80000);
        third.interpolator(new LinearInterpolator());
        third.repeatMode(-1);
        third.repeatCount(2);
        third.start();

        ViewAnimationBuilder four = ViewAnimations.animate(profileImageViews.get(3));
        four.rotation(0.0f, 720.0f);
        four.duration(360000);
        four.interpolator(new AccelerateDecelerateInterpolator());
        four.repeatMode(-1);
        four.repeatCount(ValueAnimator.INFINITE);
        four.start();

        ViewAnimationBuilder five = ViewAnimations.animate(profileImageViews.get(4));
        five.rotation(0.0f, -720.0f);
        five.duration(360000);
        five.interpolator(new AccelerateDecelerateInterpolator());
        five.repeatMode(-1);
        five.repeatCount(ValueAnimator.INFINITE);
        five.start();

        ViewAnimationBuilder six = ViewAnimations.animate(profileImageViews.get(5));
        six.rotation(0.0f, 1440.0f);
        six.duration(20000);
        six.interpolator(new AccelerateDecelerateInterpolator());
        six.repeatMode(-1);
        six.repeatCount(2);
        six.start();

        ViewAnimationBuilder seven = ViewAnimations.animate(profileImageViews.get(6));
        seven.rotation(0.0f, -2160.0f);
        seven.duration(20000);
        seven.interpolator(new AccelerateDecelerateInterpolator());
        seven.repeatMode(-1);
        seven.repeatCount(2);
        seven.start();

        ViewAnimationBuilder eight = ViewAnimations.animate(profileImageViews.get(7));
        eight.presetAnimation();
        eight.repeatMode(-1);
        eight.repeatCount(2);
        eight.start();

        // The whole container pulses at scale 1.0 → 1.1 → 1.0 with repeatCount INFINITE, on top of
        // each ring's own motion.
        ViewAnimationBuilder builder = ViewAnimations.animate(animContainer);
        builder.scale(1.0f, 1.1f, 1.0f);
        builder.repeatMode(-1);
        builder.repeatCount(ValueAnimator.INFINITE);
        builder.start();
        animateProgress(taskInfoList, delayTime, stopListener);
    }

    /**
     * Total duration is size × itemDuration. With ten tasks and 150 ms that gives 1500 ms, and
     * AccelerateDecelerate makes the first and last items stay on screen longer than the middle
     * ones. The background colour animation on mainLayout runs size × 300 ms (3000 ms here) no
     * matter what itemDuration is.
     */
    public void animateProgress(List<TaskInfo> taskInfoList, long itemDuration, AnimationStopListener stopListener) {
        stopPosted = false;
        ValueAnimator animator = ValueAnimator.ofInt(0, taskInfoList.size() - 1);
        animator.setDuration(taskInfoList.size() * itemDuration);
        ProgressAnimUtils.animateColor(getResources().getColor(R.color.color_ffa800), getResources().getColor(R.color.color_4254ff), taskInfoList.size() * 300, mainLayout);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            updateProgress(taskInfoList, stopListener, animation);
        });
        animator.start();
    }


    public void showFinish() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            presentContentText.setText(Html.fromHtml("款", Html.FROM_HTML_MODE_COMPACT));
        } else {
            presentContentText.setText(Html.fromHtml("款"));
        }
        // clearAnimation stops the endless RotateAnimation from startRocketAnimation before the
        // finished image replaces the spinning one. The Lottie scan is cancelled as well.
        scanningImage.clearAnimation();
        scanningImage.setImageResource(R.drawable.ic_scanning_finish);
        scanAnimation.cancelAnimation();

    }

    /**
     * appCount must be an integer string; parseInt throws on anything else, including
     * decimals. The figure shown is twice the value, so "15" displays 30.
     */
    @SuppressLint("SetTextI18n")
    public void setOptimizedTime(String appCount) {
        // Reveals the two buttons that onClick handles.
        speedUpText.setVisibility(VISIBLE);
        detailText.setVisibility(VISIBLE);
        contentText.setText("优化后使用时长增加" + (Integer.parseInt(appCount) * 2) + "分钟……");
    }

    /**
     * The rotation pivots at the view's centre (0.5 of its own width and height) and makes one
     * full turn per 1000 ms. The image assets folder is set before the JSON is loaded so Lottie
     * can resolve the images the animation refers to.
     */
    public void startRocketAnimation() {
        startAnimView.setVisibility(View.VISIBLE);
        //加载动画
        RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        //RotateAnimation动画结束后，停止在结束位置
        anim.setFillAfter(true);
        //无限循环
        anim.setRepeatCount(Animation.INFINITE);
        //设置动画顺畅
        anim.setInterpolator(new LinearInterpolator());
        scanningImage.startAnimation(anim);
        scanAnimation.setImageAssetsFolder("battery_booster_scan");
        scanAnimation.setAnimation("battery_booster_scan.json");
        scanAnimation.setVisibility(VISIBLE);
        scanAnimation.playAnimation();

    }
}

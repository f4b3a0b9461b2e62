/*
 * Shows the device battery level with a BatteryProgressView and switches the panel between a
 * charging look and a not-charging look. updateBatteryUI reads the level and charging state
 * through ActivityUtils and sets texts, colors and visibility. While charging it drives the
 * progress bar's sweep; otherwise it sets a fixed level with a red or green gradient. The two
 * Lottie animations play only while charging. Clicks on the charge text and on the uncharge view
 * post EventTaskClick events on the default EventBus.
 */
package com.garrilix.walk.home.view;

import android.content.Context;
import android.graphics.Color;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.common.bean.walk.EventTaskClick;
import com.garrilix.walk.R;
import com.garrilix.walk.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppStatus;
import unnamed.LogUtil;
import unnamed.SplashAdLoader;

public class BatteryView extends LinearLayout {

  /**
   * Stays null only when the constructor got a null context; initView then stops early and
   * updateBatteryUI returns at once.
   */
  private Context context;
  /**
   * 根布局
   */
  private View rootView;
  /**
   * 进度条
   */
  private BatteryProgressView powerView;
  /**
   * 充电动画
   */
  private LottieAnimationView chargingAnimation;
  /**
   * 未充电时的布局
   */
  private LinearLayout unchargeLayout;
  private View unchargeView;
  /**
   * 充电按钮
   */
  private TextView chargeText;
  /**
   * 充电布局
   */
  private LinearLayout chargeLayout;
  /**
   * 用电量文字
   */
  private TextView currentPowerText;
  /**
   * 百分比文字
   */
  private TextView percentageText;

  /**
   * 扫描动画
   */
  private LottieAnimationView scanAnimation;

  private RotateAnimation rotateAnimation;
  private RelativeLayout rewardGoldLayout;

  /**
   * Holds the last status given, replaced by BATTERY_STATUS_CHARGING when charging is detected;
   * the code here reads it only in log lines.
   */
  private int batteryStatus;

  public BatteryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void showAnimations() {
    scanAnimation.setVisibility(View.VISIBLE);
    // Playback is posted to the view's message queue, so it starts after the current UI pass
    // rather than inside it.
    scanAnimation.post(new Runnable() {
      @Override
      public void run() {
        scanAnimation.playAnimation();
      }
    });
    chargingAnimation.setVisibility(View.VISIBLE);
    chargingAnimation.post(new Runnable() {
      @Override
      public void run() {
        chargingAnimation.playAnimation();
      }
    });
  }

  private void hideAnimations() {
    // The scan animation keeps its layout space (INVISIBLE), while the charging animation is
    // removed from layout (GONE).
    scanAnimation.setVisibility(View.INVISIBLE);
    scanAnimation.post(new Runnable() {
      @Override
      public void run() {
        scanAnimation.cancelAnimation();
      }
    });
    chargingAnimation.setVisibility(View.GONE);
    chargingAnimation.post(new Runnable() {
      @Override
      public void run() {
        chargingAnimation.cancelAnimation();
      }
    });
  }

  private String getUsedRemainingTime() {
    StringBuilder builder = new StringBuilder();
    if (context == null) {
      return builder.append(0).append("分钟").toString();
    }
    int leftBattery = ActivityUtils.getBatteryLevel(context);
    //使用时每1%电量对应12.2分钟
    double minutes = leftBattery * 12.2;
    int residueHour = (int) Math.floor(minutes / 60);
    // The cast applies before %, so fractional minutes are dropped; a level of 0 gives an empty
    // string because both parts are zero.
    int residueMin = (int) minutes % 60;
    if (residueHour > 0) {
      builder.append(residueHour);
      builder.append("小时");
    }
    if (residueMin > 0) {
      builder.append(residueMin);
      builder.append("分钟");
    }
    LogUtil.d("BatteryView", "UsedRemainingTime  leftBattery = " + leftBattery + " BatteryStatus = " + batteryStatus);
    return builder.toString();
  }

  private String getChargingRemainingTime() {
    StringBuilder builder = new StringBuilder();
    if (context == null) {
      return builder.append(0).append("分钟").toString();
    }
    // Points still to charge: scale minus level. For example, 100 - 60 = 40 points times 1.5 gives
    // 60 minutes, shown as 1小时 with no minutes part.
    int leftBattery = ActivityUtils.getBatteryScale(context)  - ActivityUtils.getBatteryLevel(context);
    //充电时每1%电量对应1.5分钟充电时间
    double minutes = leftBattery * 1.5;
    int residueHour = (int) Math.floor(minutes / 60);
    int residueMin = (int) minutes % 60;
    if (residueHour > 0) {
      builder.append(residueHour);
      builder.append("小时");
    }
    if (residueMin > 0) {
      builder.append(residueMin);
      builder.append("分钟");
    }
    LogUtil.d("BatteryView", "ChangingRemainingTime  leftBattery = " + leftBattery + " BatteryStatus = " + batteryStatus);
    return builder.toString();
  }

  private void initView(Context context) {
    if (context == null) {
      return;
    }
    this.context = context;
    // With attachToRoot true the layout is added to this LinearLayout and the call returns this
    // view, so rootView is the BatteryView itself.
    rootView = LayoutInflater.from(context).inflate(R.layout.battery_view_layout, this, true);
    if (rootView == null) {
      return;
    }
    rewardGoldLayout = rootView.findViewById(R.id.battery_bg_lay);
    chargingAnimation = rootView.findViewById(R.id.charging_run);
    powerView = rootView.findViewById(R.id.powerView);
    currentPowerText = rootView.findViewById(R.id.currentPowerText);
    percentageText = rootView.findViewById(R.id.battery_percentage_tv);
    chargeText = rootView.findViewById(R.id.chargeTextTv);
    // 扫描动画
    scanAnimation = rootView.findViewById(R.id.ll_anmation_scan);

    chargeLayout = rootView.findViewById(R.id.chargeLay);
    unchargeLayout = rootView.findViewById(R.id.unchargeLay);
    unchargeView = rootView.findViewById(R.id.unchargeView);

    // Green pair used as the default; updateBatteryUI switches to red at 20% or below when not
    // charging.
    powerView.setGradientColors(Color.parseColor("#03DE7C"), Color.parseColor("#1CE9B2"));
    // Set up the rotation animation
    rotateAnimation = new RotateAnimation(
            0f, 360f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
    rotateAnimation.setInterpolator(new LinearInterpolator());
    rotateAnimation.setDuration(800); // Duration of one rotation in milliseconds
    rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
    rotateAnimation.setFillAfter(true);
    rotateAnimation.setStartOffset(10);
    // Runs once here so the panel matches the current battery state; the argument is overwritten
    // whenever charging is detected.
    updateBatteryUI(0);
    chargeText.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The click is not handled here; it posts an event tag for an EventBus subscriber to act
        // on.
        EventBus.getDefault().post(new EventTaskClick("yjsd"));
      }
    });
    unchargeView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        EventBus.getDefault().post(new EventTaskClick("power_reward_btn"));
      }
    });
    // Lets child views draw outside their own bounds.
    setClipChildren(false);
  }


  public View getRewardGoldLay() {
    return rewardGoldLayout;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Resumes the Lottie animations if the view attaches while charging; later state changes go
    // through updateBatteryUI.
    if (ActivityUtils.isCharging(context)) {
      showAnimations();
    }
  }

  public void setBatteryStatus(int status) {
    // Only stores the value; nothing on screen changes until updateBatteryUI runs.
    this.batteryStatus = status;
  }

  public void updateBatteryUI(int batteryStatus) {
    // Returns without changes if initView stopped early or one of these ids was missing from the
    // layout.
    if (context == null || powerView == null || currentPowerText == null || percentageText == null
            || chargingAnimation == null || chargeText == null || chargeLayout == null) {
      return;
    }
    this.batteryStatus = batteryStatus;
    int leftBattery = ActivityUtils.getBatteryLevel(context);
    LogUtil.d("BatteryView", "updateBatteryUI  level = " + leftBattery + " BatteryStatus = " + this.batteryStatus);
    //是否正在充电
    boolean isCharging = ActivityUtils.isCharging(context);

    percentageText.setText(leftBattery + "%");

    if (isCharging) {
      chargeLayout.setVisibility(View.VISIBLE);
      unchargeLayout.setVisibility(View.INVISIBLE);
      currentPowerText.setVisibility(View.GONE);
      percentageText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.battery_charge, 0, 0, 0);
      percentageText.setTextColor(Color.parseColor("#008140"));
      chargeText.setEnabled(false);
      chargeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      chargeText.setTextColor(Color.parseColor("#56685B"));
      chargeText.setText("充电赚金币中...");
      chargeLayout.setBackgroundResource(R.drawable.bg_3da97c_radius_30);
      this.batteryStatus = BatteryManager.BATTERY_STATUS_CHARGING;
      getChargingRemainingTime();
    } else {
      percentageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      percentageText.setTextColor(context.getColor(R.color.textColor33));
      currentPowerText.setVisibility(View.VISIBLE);
      chargeText.setEnabled(true);
      chargeText.setTextColor(Color.WHITE);
      chargeText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_battery_charge, 0, 0, 0);
      chargeText.setText("一键省电");
      hideAnimations();
      chargeLayout.setBackgroundResource(R.drawable.bg_1ce9b2_radius_30_g);

      currentPowerText.setText("预计可用" + getUsedRemainingTime());

      // The level is clamped to 1–100 before drawing, so a zero or negative reading draws as 1.
      if (leftBattery > 100) {
        leftBattery = 100;
      }
      if (leftBattery <= 0) {
        leftBattery = 1;
      }
      // Stops any charging sweep first; otherwise animator frames would keep replacing the fixed
      // level set below.
      powerView.stopAnimation();
      if (leftBattery <= 20) {
        powerView.setGradientColors(Color.parseColor("#D63810"), Color.parseColor("#FF8975"));
      } else {
        powerView.setGradientColors(Color.parseColor("#03DE7C"), Color.parseColor("#1CE9B2"));
      }
      powerView.setProgress(leftBattery);

    }
    if (isCharging) {
      // While charging, a full battery shows a full bar; below 100 the bar sweeps instead of
      // showing the real level.
      if (leftBattery >= 100) {
        powerView.finish();
      } else {
        powerView.startAnimation();
      }
    }
    if (!isCharging) {
      chargeLayout.setVisibility(View.INVISIBLE);
      unchargeLayout.setVisibility(View.VISIBLE);
      // The background depends on two global flags, the config's isCd_reward_ad and
      // AppStatus.isRewardMode, which gives four image variants.
      if (SplashAdLoader.config.isCd_reward_ad()) {
        if(AppStatus.isRewardMode){
          unchargeLayout.setBackgroundResource(R.mipmap.button_lingqu_se_reward);
        }else {
          unchargeLayout.setBackgroundResource(R.mipmap.button_lingqu_se);
        }
      } else {
        if(AppStatus.isRewardMode){
          unchargeLayout.setBackgroundResource(R.mipmap.button_lingqu_se_reward_b);
        }else {
          unchargeLayout.setBackgroundResource(R.mipmap.button_lingqu_se_b);
        }
      }
    }
    // Runs last, so the Lottie animations match the state just applied on every update.
    if (isCharging) {
      showAnimations();
    } else {
      hideAnimations();
    }
  }

}

/*
 * A RelativeLayout overlay that inflates a scan layout with a Lottie animation and a text line and
 * shows them in stages. startScan makes the overlay visible, hides both children and animates the
 * main layout's colour between two colour resources over 3000 ms. showFlashingContent reveals and
 * plays the animation and starts the text flashing. dismiss fades the overlay out and then sets it
 * GONE.
 */
package com.garrilix.ydyb.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.garrilix.walk.utils.ProgressAnimUtils;
import com.garrilix.ydyb.R;

import unnamed.ScanStopListener;

public class CpuScanView extends RelativeLayout {
    private Context context;

    LottieAnimationView scanAnimation;
    TextView contentText;
    View mainLayout;

    public CpuScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_anmation_cpu, this);
        scanAnimation = rootView.findViewById(R.id.ll_anmation_scan);
        contentText = rootView.findViewById(R.id.tv_content);
        mainLayout = rootView.findViewById(R.id.ll_main);
    }

    public void startScan(ScanStopListener listener) {
        setVisibility(View.VISIBLE);
        ProgressAnimUtils.startColorAnimation(getResources().getColor(R.color.color_ffa800), getResources().getColor(R.color.color_4254ff),3000,mainLayout);
        scanAnimation.setVisibility(View.INVISIBLE);
        contentText.setVisibility(View.INVISIBLE);
        // The listener is called at once, before the 3000 ms colour animation has finished.
        listener.onStop();
    }

    public void showFlashingContent() {
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.playAnimation();
        contentText.setVisibility(View.VISIBLE);
        // Flash repeats 1000 times at 2000 ms each.
        YoYo.with(Techniques.Flash).duration(2000).repeat(1000).playOn(contentText);
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    public void dismiss() {
        YoYo.with(Techniques.FadeOut).duration(1000).playOn(this);
        scanAnimation.cancelAnimation();
        // The view is set GONE once the 1000 ms fade has run; the no-argument Handler posts to the
        // calling thread's looper.
        new Handler().postDelayed(()->{hide();},1000);
    }
}

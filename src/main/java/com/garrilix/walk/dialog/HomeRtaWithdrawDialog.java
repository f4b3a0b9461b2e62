/*
 * showDialog builds a popup that neither the back key nor an outside touch can close, so only its
 * two buttons end it. onCreate fills the shared card, choosing the texts by hasCoupon. confirm
 * either asks for the sign at once or plays a reward video and asks on reward. The dialog is the
 * presenter's own callback: onSuccess and onError close it and report to onConfirm, and onDismiss
 * detaches the presenter.
 */
package com.garrilix.walk.dialog;

import android.app.Activity;

import com.garrilix.ad.msdk.presenter.AdParams;
import com.garrilix.ad.msdk.presenter.BestInterFullRewardAdPresenter;
import com.garrilix.common.bean.yd.CashRedVideoSignBean;
import com.garrilix.walk.R;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import unnamed.CashRedVideoSignPresenter;
import unnamed.DataCallback;
import unnamed.ToastUtil;

/**
 * The home header's withdrawal offer: with a coupon the user withdraws at once, otherwise after a
 * reward video. The withdrawal is signed at the server (CashRedVideoSignPresenter); onConfirm gets
 * the amount paid out, or "" when it was refused. Giving up calls onCancel.
 */
public class HomeRtaWithdrawDialog extends BasePopupView implements DataCallback<CashRedVideoSignBean> {

    /** Request modes of the sign: the day's coupon, or a watched video's token. */
    static final int MODE_COUPON = 1;
    /**
     * The mode goes to the presenter with each request; the two callbacks receive it but never
     * branch on it.
     */
    static final int MODE_VIDEO = 2;

    private final Activity activity;
    private final boolean hasCoupon;
    private final Function1<String, Unit> onConfirm;
    private final Function0<Unit> onCancel;
    /**
     * The presenter reports back to this dialog; onDismiss detaches it.
     */
    private final CashRedVideoSignPresenter signPresenter = new CashRedVideoSignPresenter(this);

    private HomeRtaWithdrawDialog(Activity activity, boolean hasCoupon, Function1<String, Unit> onConfirm, Function0<Unit> onCancel) {
        super(activity);
        this.activity = activity;
        this.hasCoupon = hasCoupon;
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    /**
     * With back and outside touches turned off, the cancel button is the only way onCancel is
     * reached.
     */
    public static void showDialog(Activity activity, boolean hasCoupon, Function1<String, Unit> onConfirm, Function0<Unit> onCancel) {
        new XPopup.Builder(activity)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(new HomeRtaWithdrawDialog(activity, hasCoupon, onConfirm, onCancel))
                .show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_home_message;
    }

    @Override
    protected void onCreate() {
        HomeMessageLayout.bind(this, getContext().getString(R.string.rta_title), null,
                getContext().getString(hasCoupon ? R.string.rta_coupon_message : R.string.rta_video_message),
                getContext().getString(hasCoupon ? R.string.rta_coupon_ok : R.string.rta_video_ok), v -> confirm(),
                getContext().getString(R.string.rta_cancel), v -> {
                    // The dialog closes before onCancel runs, so the caller's follow-up happens
                    // with the popup gone.
                    dismiss();
                    if (onCancel != null) onCancel.invoke();
                });
    }

    private void confirm() {
        if (hasCoupon) {
            // The literal "coupon" is sent as the sign key, in mode 1.
            signPresenter.requestSign("coupon", MODE_COUPON);
            return;
        }
        // Only onReward moves on. If the ad is closed without a reward, the dialog stays open, and
        // the user can confirm again or cancel.
        BestInterFullRewardAdPresenter.Companion.getInstance(activity).showRewardAd(activity, new AdParams(5000, 0),
                new BestInterFullRewardAdPresenter.RewardAdListener() {
                    @Override
                    public void onAdShow(int adSource) {
                    }

                    @Override
                    public void onReward(int adSource) {
                        // A new random UUID string is sent as the token for each reward.
                        signPresenter.requestSign(UUID.randomUUID().toString(), MODE_VIDEO);
                    }

                    @Override
                    public void onAdClose(int adSource) {
                    }
                });
    }

    @Override
    public void onSuccess(CashRedVideoSignBean data, int requestMode) {
        // The dialog is dismissed first, so the presenter is detached before the caller gets the
        // amount.
        dismiss();
        if (onConfirm != null) onConfirm.invoke(data.getMoney());
    }

    @Override
    public void onError(String msg, int requestMode) {
        ToastUtil.show(msg);
        dismiss();
        // After the toast shows why, the empty string tells the caller that the withdrawal was
        // refused.
        if (onConfirm != null) onConfirm.invoke("");
    }

    @Override
    protected void onDismiss() {
        // Runs on every close, whether it came from cancel, success or error.
        signPresenter.detach();
    }
}

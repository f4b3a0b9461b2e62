package unnamed;

import com.garrilix.common.bean.walk.BannerAdInfo;

import java.util.List;

/**
 * Answer of WifiSafeRequest: the task banners, or the failure. The two check views name the banner
 * callback differently (onBannerAdLoaded / onBannerLoaded), so the first hands on to the second.
 */
public interface WifiDetectCallback {

    void onFail(int errCode, String errMsg);

    default void onBannerAdLoaded(List<BannerAdInfo> list) {
        onBannerLoaded(list);
    }

    default void onBannerLoaded(List<BannerAdInfo> list) {
    }
}

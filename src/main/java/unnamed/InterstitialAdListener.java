package unnamed;

/** Callbacks of an interstitial ad shown through InterstitialAdPresenter. */
public interface InterstitialAdListener {

    void onAdClose();

    void onAdShow();

    void onAdFail();
}

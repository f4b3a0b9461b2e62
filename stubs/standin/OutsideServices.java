package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the outside services the app cannot ship: the ad-mediation SDK (reward video,
 * interstitial, express and full-screen ads), the chat-app login, the payment-wallet authorisation
 * and the SMS verification SDK. The app's own wrappers (com.garrilix.ad.msdk.presenter ...) hand on
 * to it. Every call answers at once, posted on the main thread: an ad is loaded, shown (nothing is
 * drawn), rewarded and closed; a chat login answers with a code, a wallet authorisation with an
 * auth code, an SMS check with "verified". Each call is recorded in calls().
 */
public final class OutsideServices {

    /** Ad callbacks, in the order they come: loaded, shown, rewarded, closed. */
    public interface AdListener {
        default void onLoaded() {
        }

        default void onShown() {
        }

        default void onRewarded() {
        }

        default void onClosed() {
        }
    }

    public interface CodeListener {
        void onCode(String code);
    }

    public interface VerifyListener {
        void onVerified(String phone);
    }

    private static final List<String> CALLS = new ArrayList<>();
    private static int serial;

    private OutsideServices() {
    }

    /** Shows an ad of the kind ("reward", "interstitial", "express", or an ad type) for the code. */
    public static void showAd(String kind, int code, AdListener listener) {
        record("ad:" + kind + ":" + code);
        post(() -> {
            if (listener != null) {
                listener.onLoaded();
                listener.onShown();
                listener.onRewarded();
                listener.onClosed();
            }
        });
    }

    /** Loads an ad of the kind for the code ahead of showing it; the stand-in has nothing to load. */
    public static void preload(String kind, int code) {
        record("preload:" + kind + ":" + code);
    }

    /** Chat-app login: the user agrees and the app gets an OAuth code. */
    public static void chatLogin(String state, CodeListener listener) {
        String code = "chat-code-" + record("chat:" + state);
        post(() -> {
            if (listener != null) listener.onCode(code);
        });
    }

    /** Payment-wallet authorisation: answers with an auth code. */
    public static void walletAuth(String authInfo, CodeListener listener) {
        String code = "wallet-auth-" + record("wallet:" + authInfo);
        post(() -> {
            if (listener != null) listener.onCode(code);
        });
    }

    /** SMS verification of a phone number: answers verified. */
    public static void verifySms(String phone, String smsCode, VerifyListener listener) {
        record("sms:" + phone + ":" + smsCode);
        post(() -> {
            if (listener != null) listener.onVerified(phone);
        });
    }

    /** What was asked of the stand-in so far, oldest first. */
    public static synchronized List<String> calls() {
        return new ArrayList<>(CALLS);
    }

    public static synchronized void reset() {
        CALLS.clear();
    }

    private static synchronized int record(String call) {
        CALLS.add(call);
        return ++serial;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

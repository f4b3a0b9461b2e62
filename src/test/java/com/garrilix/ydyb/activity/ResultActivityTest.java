/*
 * Robolectric tests of ResultActivity opened for one function, checking its texts, its done
 * animation and the ads it asks for. OutsideServices records the ad calls, and the record is reset
 * before each test so that `calls()` holds only that test's calls. `SplashAdLoader.appConfig` is
 * static, so it is set back to an empty bean after each test. The power saving result shows the
 * drop stored under KEY_DOWN_TEMPERATURE and asks for no ads. The phone boost result in earning
 * mode asks for an express ad, then an interstitial once the animation ends.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.common.app.AppConfig;
import com.garrilix.common.bean.AppConfigBean;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.constant.Config;
import com.google.gson.Gson;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.OutsideServices;
import unnamed.ConfigPrefs;
import unnamed.SplashAdLoader;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    @Before
    public void noAdsYet() {
        OutsideServices.reset();
    }

    @After
    public void tearDown() {
        // A static field lives on across tests in the same JVM, so `cpgg_switch` would otherwise
        // leak into later tests.
        SplashAdLoader.appConfig = new AppConfigBean();
    }

    /** The boost screen opens the result with the function's id. */
    private static ResultActivity open(Config.FUNCTION function) {
        // The same extra key that PhoneBoostActivity puts on the intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("data open result screen", function.id);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        // 100 ms of main-looper time lets the tasks the screen posts at start run.
        PhoneBoostActivityTest.idle(100);
        return activity;
    }

    private static String text(ResultActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp")
    public void showsThePowerSavingResultAndGoesBack() throws Exception {
        // Seeded with 6 so that the expected text reads "电池已降温6°C".
        ConfigPrefs.putInt("KEY_DOWN_TEMPERATURE", 6);
        ResultActivity activity = open(Config.FUNCTION.POWER_SAVING);
        LottieAnimationView done = activity.findViewById(R.id.imgDone);
        // The checks wait until the done animation has started.
        TestApp.waitUntil(done::isAnimating);

        assertEquals("电池降温", text(activity, R.id.tv_toolbar));
        assertEquals("电池已降温6°C", text(activity, R.id.doneTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doneDesTv).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ad_lay).getVisibility());
        TestApp.screenshot(activity, "result_power_saving");
        PhoneBoostActivityTest.idle(1500);
        // 1.5 seconds later the animation has stopped.
        assertFalse(done.isAnimating());
        // In this mode no ad call is made at all.
        assertTrue(OutsideServices.calls().isEmpty());

        activity.findViewById(R.id.im_back_toolbar).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inEarningModeShowsTheAdsOfThePhoneBoost() {
        // All three are set before opening: KEY_TO_MAIN_ACTIVITY at 0, `cpgg_switch` on in the
        // config, and the app config marked ready.
        ConfigPrefs.putInt("KEY_TO_MAIN_ACTIVITY", 0);
        SplashAdLoader.appConfig = new Gson().fromJson("{\"cpgg_switch\":true}", AppConfigBean.class);
        AppConfig.getInstance().setReady(true);
        ResultActivity activity = open(Config.FUNCTION.PHONE_BOOST);

        assertEquals("电池已达最佳状态", text(activity, R.id.doneTv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tt_express_container).getVisibility());
        // The interstitial comes when the done animation ends.
        TestApp.waitUntil(() -> OutsideServices.calls().size() == 2);
        // The order matters: the express ad comes when the screen opens, and the interstitial
        // after the animation.
        assertEquals(List.of("ad:express:1", "ad:interstitial:1015"), OutsideServices.calls());
    }
}

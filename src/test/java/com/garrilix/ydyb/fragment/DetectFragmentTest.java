/*
 * Tests DetectActivity's Wi-Fi security check over a loopback network and a local backend.
 * OutsideServices records the ad calls, and the test instance subscribes to EventBus around a
 * single click to catch the MainViewPageEvent it sends. One test runs a risky check through the
 * reward ad and the automatic repair to a safe result with the task banner. The others cover the
 * page shown without Wi-Fi until a network connects, and a server check list with an empty group
 * that leaves the check unfinished.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.MainViewPageEvent;
import com.garrilix.ydyb.LoopbackWifi;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.DetectActivity;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import standin.OutsideServices;
import unnamed.ConfigPrefs;
import unnamed.FeatureSwitch;

/** The Wi-Fi security check of the tool grid's "WIFI安检" screen (DetectActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class DetectFragmentTest {
    private BackendServer server;
    private FragmentActivity activity;
    /**
     * Null until the event arrives; boxed, so an event that never came fails the final comparison.
     */
    private Integer mainPage;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        OutsideServices.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * EventBus delivers only while this test object is registered, which happens around the last
     * click alone.
     */
    @Subscribe
    public void onMainPage(MainViewPageEvent event) {
        mainPage = event.getPosition();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private DialogFragment tipsDialog() {
        // The tips dialog is a child of the first fragment, found by its tag.
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("showTipsDialog");
    }

    @Test
    public void riskyNetworkIsRepairedThenSafeWithTheTaskBanner() throws Exception {
        LoopbackWifi.connect("HomeNet");
        ConfigPrefs.putBoolean(FeatureSwitch.KEY, true);
        activity = Robolectric.buildActivity(DetectActivity.class).setup().get();
        assertTrue(TestApp.waitUntil(() -> activity.findViewById(R.id.startLay).getVisibility() == View.VISIBLE));
        assertEquals("当前连接WiFi网络：HomeNet", text(R.id.currentNetTv));

        activity.findViewById(R.id.startCheckTv).performClick();
        // runUntil advances the loopback network and the looper until the scan reports 有风险.
        assertTrue(LoopbackWifi.runUntil(() -> "有风险".equals(text(R.id.checkProgressTv))));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Five rows in the risky result; after the repair there are six, the task banner having
        // been added at the top.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("当前WiFi存在安全风险", text(R.id.checkTv));
        assertTrue(text(R.id.checkResultTv).startsWith("立即修复("));
        TestApp.screenshot(activity, "detect_risk");
        // the reward tips lead through the ad to the continue step
        tipsDialog().getDialog().findViewById(R.id.watchTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OutsideServices.calls().contains("ad:reward:1101"));

        // the countdown presses "repair": the network is stored repaired and checked again, safe
        assertTrue(LoopbackWifi.runUntil(() -> "网络安全".equals(text(R.id.checkProgressTv))));
        assertEquals("修复完成，网络已安全", text(R.id.checkTv));
        // The backend stores the repair keyed by the network's SSID.
        assertTrue(((Map<?, ?>) server.state.get("wifi_repair:0")).containsKey("HomeNet"));
        assertTrue(LoopbackWifi.runUntil(() -> list.getAdapter().getItemCount() == 6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestApp.screenshot(activity, "detect_safe");
        TextView bannerTitle = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("看视频领金币", bannerTitle.getText().toString());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(OutsideServices.calls().contains("ad:fullReward:9000"));

        // Registered only around this click, so the event caught is the one it sends.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.checkResultTv).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("立即上网", text(R.id.checkResultTv));
        assertTrue(activity.isFinishing());
        // The event asks the main screen for page 1 as the activity finishes.
        assertEquals(Integer.valueOf(1), mainPage);
    }

    @Test
    public void withoutWifiTheNoWifiPageShowsUntilWifiConnects() throws Exception {
        LoopbackWifi.disconnect();
        activity = Robolectric.buildActivity(DetectActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_wifi_lay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wifiLay).getVisibility());
        TestApp.screenshot(activity, "detect_no_wifi");

        LoopbackWifi.connect("HomeNet");
        // Idling delivers the connection change that swaps the no-Wi-Fi page for the Wi-Fi page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.no_wifi_lay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiLay).getVisibility());
    }

    @Test
    public void anEmptyCheckListFromTheServerShowsNoResult() throws Exception {
        // One group at position 2 with no items; the check then never reaches a result.
        server.state.put("detect_items", JsonParser.parseString("[{\"position\":2,\"data\":[]}]"));
        LoopbackWifi.connect("HomeNet");
        activity = Robolectric.buildActivity(DetectActivity.class).setup().get();
        assertTrue(LoopbackWifi.runUntil(() -> "正在检测当前WiFi".equals(text(R.id.checkTv))));
        // Ten seconds of looper time show the text stays at the in-progress state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("正在检测当前WiFi", text(R.id.checkTv));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.checkResultTv).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}

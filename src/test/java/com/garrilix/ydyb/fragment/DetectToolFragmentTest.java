/*
 * Drives the main screen's safety tab under Robolectric, against a backend started fresh for each
 * test and with Wi-Fi simulated by LoopbackWifi. Each test opens MainActivity through
 * openSafetyTab, then polls the main looper with LoopbackWifi.runUntil until a text reaches the
 * expected state, and only then asserts. The tests cover a full check that finds one risk, the
 * countdown that repairs it and checks again, the tab waiting without Wi-Fi, and a server check
 * list whose only group has no items.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.LoopbackWifi;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.MainActivity;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;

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
import unnamed.WifiUtils;

/** The Wi-Fi check's tool variant, the main screen's "安全" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class DetectToolFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets fresh backend state that it may
     * edit through server.state before opening the screen.
     */
    private BackendServer server;
    /**
     * Set only by openSafetyTab, so text() works only after that call.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        // Clears the recorded outside calls, so the reward-ad check later sees only calls made
        // during this test.
        OutsideServices.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the main screen and taps its "安全" tab (the tab is the title's grandparent). */
    private void openSafetyTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Collects every view in the navigation bar whose text matches. If no tab has that text,
        // found is empty and get(0) throws.
        main.findViewById(R.id.navigationBar).findViewsWithText(found, "安全", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent().getParent()).performClick();
    }

    @Test
    public void toolCheckShowsTheSignalFindsTheRiskAndRepairsIt() throws Exception {
        LoopbackWifi.connect("HomeNet");
        openSafetyTab();
        // Read before the check finishes. During the risk state the shown signal must differ from
        // this value, and after the repair it must equal it.
        String signal = WifiUtils.getSignal(main) + "%";
        assertTrue(LoopbackWifi.runUntil(() -> "存在安全隐患".equals(text(R.id.finishTopTv))));
        assertEquals("经过5项安全监测，该网络发现1处安全隐患请谨慎上网", text(R.id.checkStateTv));
        assertTrue(!signal.equals(text(R.id.signalTv)) && text(R.id.signalTv).endsWith("%"));
        assertTrue(text(R.id.checkResultTv).startsWith("立即优化("));
        TestApp.screenshot(main, "detect_tool_risk");

        // the countdown presses "optimize": repaired, checked again, safe; the reward ad follows
        assertTrue(LoopbackWifi.runUntil(() -> "安全WiFi".equals(text(R.id.finishTopTv))));
        assertEquals("经过5项安全监测，该网络未发现安全隐患请放心上网", text(R.id.checkStateTv));
        assertEquals(signal, text(R.id.signalTv));
        assertEquals("重新优化", text(R.id.checkResultTv));
        assertTrue(OutsideServices.calls().contains("ad:reward:1102"));
        TestApp.screenshot(main, "detect_tool_safe");

        // Pressing the result button again restarts the check, which shows as the state text
        // returning to its in-progress message.
        main.findViewById(R.id.checkResultTv).performClick();
        assertTrue(LoopbackWifi.runUntil(() -> "正在进行安全检测...".equals(text(R.id.checkStateTv))));
    }

    @Test
    public void withoutWifiTheTabWaitsAndChecksOnceWifiComesOn() throws Exception {
        LoopbackWifi.disconnect();
        openSafetyTab();
        // Its view made again, as after a page over it, still waits.
        TestApp.remakeView(main, DetectToolFragment.class);
        // remakeView rebuilds the fragment's view. The no-Wi-Fi layout must still be visible
        // afterwards, so the waiting state survives a rebuilt view.
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_wifi_lay).getVisibility());

        LoopbackWifi.connect("HomeNet");
        RecyclerView list = main.findViewById(R.id.wifiLay).findViewById(R.id.recyclerView);
        // Five items matches the five checks counted in the state text of the first test. The
        // adapter is null until the check starts, which happens only once Wi-Fi comes on.
        assertTrue(LoopbackWifi.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wifiLay).getVisibility());
    }

    @Test
    public void aCheckGroupWithoutItemsShowsNoResult() throws Exception {
        // Replaces the check list with one group, at position 2, whose only entry is a title, so
        // the check has no items to run.
        server.state.put("detect_items", JsonParser.parseString("[{\"position\":2,\"data\":[{\"title\":\"安全检测项\"}]}]"));
        LoopbackWifi.connect("HomeNet");
        openSafetyTab();
        assertTrue(LoopbackWifi.runUntil(() -> "正在进行安全检测...".equals(text(R.id.checkStateTv))));
        // Advances the looper's clock ten seconds. The finished title must still be gone, which
        // shows that an empty group never produces a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, main.findViewById(R.id.finishTopTv).getVisibility());
    }
}

/*
 * Runs the network diagnosis screen under Robolectric with simulated Wi-Fi and checks the Wi-Fi
 * details it reports, its LAN device count and its recheck cycle, then its behaviour without
 * Wi-Fi. Choreographer frames are paused before each test so that idling the looper does not also
 * run the endless spinner animations. diagnose() opens the screen and polls until the count and
 * the button text both show a finished result, and the first test builds on it. The second test
 * keeps the ActivityController so it can drive the lifecycle and count the registered receivers.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garrilix.ydyb.LoopbackWifi;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.NetworkDetectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/** The network diagnosis (the tool grid's "网络诊断") with its LAN scan on loopback addresses. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class NetworkDetectionFragmentTest {

    /** The spinners turn for ever: without this, running the looper would run their frames and the clock on. */
    @Before
    public void holdFrames() {
        ShadowChoreographer.setPaused(true);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the diagnosis and waits for its result: the scan (real time) and the 2.5 s reveal. */
    static Activity diagnose() throws Exception {
        Activity activity = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        // Waiting on both texts makes the helper return only once the device count and the recheck
        // label are shown together, not when the count alone appears.
        assertTrue(LoopbackWifi.runUntil(() -> text(activity, R.id.networkDetection_linknumber).equals("5台")
                && text(activity, R.id.networkDetection_tip).equals("重新检测")));
        return activity;
    }

    @Test
    public void diagnosisShowsTheWifiAndCountsTheDevicesAgainOnRecheck() throws Exception {
        LoopbackWifi.connect("HomeNet");
        Activity activity = diagnose();
        TestApp.screenshot(activity, "network_detection");
        assertEquals("HomeNet", text(activity, R.id.networkDetection_wifiname));
        assertEquals("PSK", text(activity, R.id.networkDetection_Voltage));
        // These views show the two loopback addresses that the simulated Wi-Fi supplies, whatever
        // their ids suggest.
        assertEquals("127.0.0.2", text(activity, R.id.networkDetection_mac));
        assertEquals("127.0.0.1", text(activity, R.id.networkDetection_temperature));
        // The link speed is shown with its unit appended.
        assertEquals("72Mbps", text(activity, R.id.networkDetection_state));
        // The signal is checked only for its shape, digits followed by a percent sign, because its
        // value is not fixed.
        assertTrue(text(activity, R.id.networkDetection_myheight_str).matches("\\d+%"));

        activity.findViewById(R.id.networkDetection_tip).performClick();
        // One idle is enough for the tap's effects. The button switches to its in-progress text
        // and the count is hidden until the new scan ends.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("检测中…", text(activity, R.id.networkDetection_tip));
        assertEquals(View.GONE, activity.findViewById(R.id.networkDetection_linknumber).getVisibility());
        // Frames stay paused, yet the scan still finishes in real time while runUntil polls. It
        // must end on the same five devices as before.
        assertTrue(LoopbackWifi.runUntil(() -> text(activity, R.id.networkDetection_linknumber).equals("5台")
                && text(activity, R.id.networkDetection_tip).equals("重新检测")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.networkDetection_linknumber).getVisibility());
    }

    @Test
    public void withoutWifiItAsksForWifiAndTheCountOpensNothing() throws Exception {
        LoopbackWifi.disconnect();
        // Kept as a controller rather than as the activity, so that pause, stop, start and resume
        // can be driven.
        ActivityController<NetworkDetectionActivity> screen = Robolectric.buildActivity(NetworkDetectionActivity.class).setup();
        // Away and back: still one Wi-Fi listener.
        screen.pause().stop().start().resume();
        // Counting by receiver class catches an extra registration: if resuming registered again
        // without pausing undoing it, the count would be two.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NetworkDetectionFragment.WifiStateReceiver).count());
        Activity activity = screen.get();
        // Lets queued work run, so the prompt to connect to Wi-Fi is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请连接wifi网络", text(activity, R.id.networkDetection_tip));
        activity.findViewById(R.id.networkDetection_linknumber_layout).performClick();
        // getNextStartedActivity returns null when nothing was started, so tapping the count
        // without Wi-Fi must open no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.LoopbackWifi;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import unnamed.AppStatsReporter;

/** The LAN device list, opened from the diagnosis's device count. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class WifiConnDeviceActivityTest {

    /**
     * Both helpers index laid-out children, so they hold only for rows within the 360x720dp
     * screen.
     */
    private static String row(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.titleTv)).getText().toString();
    }

    private static int icon(RecyclerView list, int i) {
        return shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.iconIv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void routerFirstThenThisPhoneThenTheOtherDevices() throws Exception {
        LoopbackWifi.connect("HomeNet");
        // With the choreographer paused, frame callbacks run only as the main looper's clock is
        // advanced, which runUntil and idleFor do here.
        ShadowChoreographer.setPaused(true);
        Activity diagnosis = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        // The count reaches 5台 while the scan is still reporting devices one by one.
        assertTrue(LoopbackWifi.runUntil(() -> ((TextView) diagnosis.findViewById(R.id.networkDetection_linknumber)).getText().toString().equals("5台")));
        // The count shows each device as it is found; the row opens the list once the whole scan is in.
        assertTrue(LoopbackWifi.runUntil(() -> diagnosis.findViewById(R.id.networkDetection_linknumber_layout).performClick()
                && shadowOf(diagnosis.getApplication()).peekNextStartedActivity() != null));
        Intent next = TestApp.nextStarted();
        Activity activity = TestApp.launch(next);
        // 100 ms lets the list lay out its rows before the screenshot and the child reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestApp.screenshot(activity, "wifi_conn_devices");

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Six rows are the five scanned devices plus this phone.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("路由器\n127.0.0.1", row(list, 0));
        assertEquals(R.mipmap.shebei_icon_lyq, icon(list, 0));
        assertEquals(AppStatsReporter.getDeviceName() + "\n127.0.0.2", row(list, 1));
        assertEquals(R.mipmap.shebei_icon_phone, icon(list, 1));
        assertEquals("未知设备\n127.0.0.3", row(list, 2));
        assertEquals(R.mipmap.shebei_icon_tongyong, icon(list, 2));
    }

    @Test
    public void noDeviceFoundListsThisPhoneAlone() throws Exception {
        LoopbackWifi.connect("HomeNet");
        // "[]" is an empty device array, so the list falls back to this phone's row alone.
        Activity activity = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), WifiConnDeviceActivity.class)
                .putExtra("DeviceInfos", "[]"));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(R.mipmap.shebei_icon_phone, icon(list, 0));
    }
}

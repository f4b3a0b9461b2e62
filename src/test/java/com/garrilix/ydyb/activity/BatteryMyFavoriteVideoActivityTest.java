package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.BatteryChargingVideoBean;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** My favourites, each opening its preview; the delete mark takes one out, down to none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryMyFavoriteVideoActivityTest {
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void favouritesOpenPreviewAndDeleteDownToEmpty() throws Exception {
        server = TestApp.startBackend();
        List<String> favorites = new CopyOnWriteArrayList<>(List.of("v4", "v1"));
        server.state.put("charge_favorites:0", favorites);
        Activity screen = Robolectric.buildActivity(BatteryMyFavoriteVideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvMyFavorite);
        // Rows load from the backend on other threads, so the test waits for both children rather
        // than checking at once.
        assertTrue(TestApp.waitUntil(() -> list.getChildCount() == 2));
        // The latest added first, each with its delete mark.
        assertEquals("绿色气泡", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivDelete).getVisibility());
        TestApp.screenshot(screen, "charge_favorites");

        // The list was seeded as ["v4", "v1"] and the screen shows the last added first, so child
        // 1 is "v4".
        list.getChildAt(1).performClick();
        Intent preview = TestApp.nextStarted();
        assertEquals(ToolSetChargeAnimActivity.class.getName(), preview.getComponent().getClassName());
        BatteryChargingVideoBean.Result.MyList video =
                (BatteryChargingVideoBean.Result.MyList) preview.getSerializableExtra("videoBean");
        assertEquals("v4", video.getId());
        // An entry opened from the favourites carries store status 1 into the preview.
        assertEquals(1, video.getStoreStatus());

        // Deleting child 0, "v1", leaves only "v4" in the server's list.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertTrue(TestApp.waitUntil(() -> list.getChildCount() == 1));
        assertEquals(List.of("v4"), favorites);
        // The main looper runs 100 ms of clock time before the second tap, so posted list updates
        // have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        View empty = screen.findViewById(R.id.tvEmpty);
        // After the last delete, the empty view shows and the list has no rows.
        assertTrue(TestApp.waitUntil(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, list.getChildCount());
    }
}

/*
 * Tests the charging-animation screen: the preview loops in a MediaPlayer once its surface exists,
 * the button downloads the file with progress and then applies it, and the star toggles a favorite
 * on the backend. Failed downloads and stars leave neither file nor star behind. The video bean is
 * fetched through RequestRepository from the test backend, as the tab would pass it, and handed to
 * ToolSetChargeAnimActivity in the "videoBean" extra. Each tap first advances the main looper 600
 * ms. The second test stops the backend after fetching the bean, so the download and star requests
 * fail.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.garrilix.common.bean.walk.BatteryChargingVideoBean.Result;
import com.garrilix.common.bean.walk.BatteryChargingVideoBean.Result.MyList;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.ToolSetChargeAnimActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.RequestRepository;

/** The charging animation's preview plays, downloads with progress, applies, and stars on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolSetChargeAnimFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test starts it itself, so stop() checks for null before stopping it.
     */
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    /** The animation as the newest list gives it, the way the tab passes it on. */
    private MyList video(String id) {
        List<MyList> list = new ArrayList<>();
        // Only onSuccess is overridden, so on failure the list stays empty, the wait below times
        // out, and the search finds nothing.
        new RequestRepository().getChargingVideoList("", "2", new RequestRepository.RequestCallback<Result>() {
            @Override
            public void onSuccess(Result data, int code, String msg) {
                list.addAll(data.getList());
            }
        });
        TestApp.waitUntil(() -> !list.isEmpty());
        // A linear search by id. An id missing from the list fails with the id as the message.
        for (MyList video : list) if (video.getId().equals(id)) return video;
        throw new AssertionError(id);
    }

    private FragmentActivity open(MyList video) {
        Intent intent = new Intent(app, ToolSetChargeAnimActivity.class).putExtra("videoBean", video);
        FragmentActivity screen = Robolectric.buildActivity(ToolSetChargeAnimActivity.class, intent).setup().get();
        // Idles so that the fragment is attached and shows its initial state before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void tap(FragmentActivity screen, int id) {
        // Advances the clock 600 ms, also running posted work, before each click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        screen.findViewById(id).performClick();
    }

    private static String text(FragmentActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void previewPlaysThenDownloadApplyAndStar() throws Exception {
        server = TestApp.startBackend();
        MyList starry = video("v2");
        // Registers a 2000 ms clip for the video's URL. Without registered info, Robolectric's
        // player cannot prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(starry.getVidio()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        FragmentActivity screen = open(starry);
        assertEquals("星空流光", text(screen, R.id.titleTv));
        assertEquals("下载充电动画", text(screen, R.id.clickTv));
        SurfaceView surface = screen.findViewById(R.id.surfaceView);
        // The fake holder does not call its callbacks by itself. Calling surfaceCreated starts the
        // page's playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.content);
        // Reads the page's private mediaPlayer field by reflection; the same player is checked
        // later, after the page is removed.
        MediaPlayer player = ReflectionHelpers.getField(page, "mediaPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        tap(screen, R.id.clickLay);
        // The expected download location, under the app's external Downloads directory.
        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ChargeAnim/starry.mp4");
        assertTrue(TestApp.waitUntil(() -> "设置充电动画".equals(text(screen, R.id.clickTv))));
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The saved bytes must equal the file the backend serves.
        assertArrayEquals(server.file("charge/starry.mp4"), Files.readAllBytes(file.toPath()));
        // The fragment's progress log must reach 1.0 with a total size of 8.
        assertTrue(ShadowLog.getLogsForTag("ToolSetChargeAnimFragment").stream()
                .anyMatch(log -> log.msg.contains("onProgress progress = 1.0 totalSize = 8")));
        TestApp.screenshot(screen, "charge_anim_set");

        // The second tap applies the file: it stores the path and the enable flag, hides the
        // button and shows a dialog.
        tap(screen, R.id.clickLay);
        assertEquals(file.getPath(), ConfigPrefs.getString("KEY_BATTERY_CHARGE_ANIM_FILE", ""));
        assertTrue(ConfigPrefs.getBoolean("开启充电动画", false));
        assertEquals(View.GONE, screen.findViewById(R.id.clickLay).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap(screen, R.id.starsIv);
        assertTrue(TestApp.waitUntil(() -> screen.findViewById(R.id.starsIv).isSelected()));
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // Favorites live under the "charge_favorites:0" key. Starring adds v2, and unstarring
        // leaves an empty list.
        assertEquals(List.of("v2"), server.state.get("charge_favorites:0"));
        tap(screen, R.id.starsIv);
        assertTrue(TestApp.waitUntil(() -> !screen.findViewById(R.id.starsIv).isSelected()));
        assertEquals(List.of(), server.state.get("charge_favorites:0"));

        // Opened again, the stored file is the current animation.
        FragmentActivity again = open(starry);
        assertEquals("当前充电动画", text(again, R.id.clickTv));
        // The button is disabled because this file is already the current animation.
        assertFalse(again.findViewById(R.id.clickLay).isEnabled());

        // Closing the first page releases its player.
        screen.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void failedDownloadAndStarLeaveNothingBehind() throws Exception {
        server = TestApp.startBackend();
        MyList bubble = video("v1");
        // The backend stops after the bean is fetched, so the download and the star request both
        // fail.
        server.stop();
        FragmentActivity screen = open(bubble);
        tap(screen, R.id.clickLay);
        assertTrue(TestApp.waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("下载充电动画", text(screen, R.id.clickTv));
        // No partial file is left at the download path.
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ChargeAnim/bubble.gif").exists());
        tap(screen, R.id.starsIv);
        assertTrue(TestApp.waitUntil(() -> "收藏失败！".equals(ShadowToast.getTextOfLatestToast())));
        // The star stays unselected after the failed request.
        assertFalse(screen.findViewById(R.id.starsIv).isSelected());
    }
}

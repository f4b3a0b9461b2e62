/*
 * Tests the 提示音 voice list and the voice played when the phone is plugged in, against a local
 * backend. Every mp3 URL the tests play is registered with ShadowMediaPlayer (2000 ms long, no
 * preparation delay) so that the players can prepare. The fragment's private mediaPlayer field is
 * read by reflection to tell a new playback from the old one. battery sends a sticky
 * ACTION_BATTERY_CHANGED that carries only a status, and LockerService is created so that the
 * plug-in is heard. The second test checks that repeated charging or full broadcasts reuse the one
 * play, and that only a discharge followed by charging starts a new one.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.service.LockerService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.UserSession;

/** The voice list; a tap previews and pauses; 设置/取消 chooses the voice that plays on plug-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryChargingVoiceFragmentTest {
    /**
     * The application context that sends the battery broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A tap, then a frame, so the list shows the change. */
    private static void tap(View view) {
        view.performClick();
        // 50 ms of main-looper time gives the list a frame to rebind after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void battery(int status) {
        // Sticky, so receivers registered after this call still get the latest state.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void plugIn() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING);
    }

    private static BatteryChargingVoiceFragment page(FragmentActivity activity) {
        // Returns null when no voice fragment is attached; the reflection calls that follow would
        // then fail.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (f instanceof BatteryChargingVoiceFragment) return (BatteryChargingVoiceFragment) f;
        return null;
    }

    @Test
    public void previewPauseChooseAndPlayOnPlugIn() throws Exception {
        server = TestApp.startBackend();
        for (String name : new String[]{"ding", "bell", "voice_full", "wave"}) {
            // The URLs are those the backend lists, so each row's preview can prepare without a
            // real file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/charge/" + name + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        // A user id is stored before MainActivity is built, since openTab's tabs are the logged-in
        // user's list from the server.
        ConfigPrefs.putString(UserSession.KEY_USER_ID, "u1");
        FragmentActivity activity = BatteryChargingVideoTypeFragmentTest.openTab("提示音");
        // The fragment instance is captured once and read again after remakeView, which keeps the
        // same fragment and rebuilds only its view.
        Fragment page = page(activity);
        RecyclerView list = activity.findViewById(R.id.rvBatteryChargingVoice);
        assertTrue(TestApp.waitUntil(() -> list.getChildCount() == 4));
        assertEquals("1.", text(list, 0, R.id.tvNum));
        assertEquals("叮咚", text(list, 0, R.id.tvTitle));
        assertEquals("设置", text(list, 0, R.id.tvUse));
        TestApp.screenshot(activity, "charge_voice");

        // The first tap plays the row's mp3; a second tap on the same row pauses that same player.
        tap(list.getChildAt(0));
        MediaPlayer preview = ReflectionHelpers.getField(page, "mediaPlayer");
        assertTrue(preview.isPlaying());
        assertEquals(DataSource.toDataSource(server.url() + "files/charge/ding.mp3"), shadowOf(preview).getDataSource());
        tap(list.getChildAt(0));
        assertFalse(preview.isPlaying());

        // 设置 on row 1 stores the bell URL under KEY_BATTERY_CHARGING_VOICE and flips the button to
        // 取消.
        tap(list.getChildAt(1).findViewById(R.id.tvUse));
        String bell = server.url() + "files/charge/bell.mp3";
        assertEquals(bell, ConfigPrefs.getString("KEY_BATTERY_CHARGING_VOICE", ""));
        assertEquals("取消", text(list, 1, R.id.tvUse));

        Robolectric.buildService(LockerService.class).create();
        plugIn();
        MediaPlayer voice = ReflectionHelpers.getField(page, "mediaPlayer");
        // A different instance shows that plugging in created a new player for the chosen voice
        // instead of reusing the preview.
        assertNotSame(preview, voice);
        assertTrue(voice.isPlaying());
        assertEquals(DataSource.toDataSource(bell), shadowOf(voice).getDataSource());

        // Cleared: plugging in again plays nothing.
        tap(list.getChildAt(1).findViewById(R.id.tvUse));
        assertEquals("设置", text(list, 1, R.id.tvUse));
        // Cancelling stores the empty string, which leaves no voice to play.
        assertEquals("", ConfigPrefs.getString("KEY_BATTERY_CHARGING_VOICE", ""));
        // Discharging first makes the next charging broadcast a new plug-in; since no new player
        // appears, the empty choice plays nothing.
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        plugIn();
        assertSame(voice, ReflectionHelpers.getField(page, "mediaPlayer"));

        // The page's view made again, as after a page over it, lists the voices again.
        TestApp.remakeView(activity, BatteryChargingVoiceFragment.class);
        RecyclerView again = activity.findViewById(R.id.rvBatteryChargingVoice);
        assertTrue(TestApp.waitUntil(() -> again.getChildCount() == 4));
    }

    @Test
    public void theChosenVoicePlaysOncePerPlugIn() throws Exception {
        server = TestApp.startBackend();
        String wave = server.url() + "files/charge/wave.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wave), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The voice is chosen in prefs before the page exists, so playback does not depend on the
        // list.
        ConfigPrefs.putString("KEY_BATTERY_CHARGING_VOICE", wave);
        ConfigPrefs.putString(UserSession.KEY_USER_ID, "u1");
        BatteryChargingVoiceFragment page = page(BatteryChargingVideoTypeFragmentTest.openTab("提示音"));
        Robolectric.buildService(LockerService.class).create();
        plugIn();
        MediaPlayer voice = ReflectionHelpers.getField(page, "mediaPlayer");
        assertTrue(voice.isPlaying());
        // A level change while charging, then a full battery: still the same play.
        plugIn();
        battery(BatteryManager.BATTERY_STATUS_FULL);
        plugIn();
        // Charging, charging again and then full are one plug-in, so the same player stays.
        assertSame(voice, ReflectionHelpers.getField(page, "mediaPlayer"));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING);
        plugIn();
        // Only after a discharge does a new charging broadcast start another play.
        assertNotSame(voice, ReflectionHelpers.getField(page, "mediaPlayer"));
    }
}

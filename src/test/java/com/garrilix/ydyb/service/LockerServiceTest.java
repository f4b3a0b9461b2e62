/*
 * Exercises the charging animation. Sticky battery broadcasts give a status and a level, a
 * power-connected broadcast makes LockerService start ToolStartChargeAnimActivity when an
 * animation file path is stored, and a power-disconnected broadcast finishes that screen. battery
 * posts the state, and plugIn posts charging at 57, connects, runs the main looper for 600 ms and
 * returns the next started activity, or null. drawnText collects what a view draws through a
 * Canvas subclass. The tests cover a GIF, an empty or vanished path, and an MP4 played through a
 * MediaPlayer on a SurfaceView.
 */
package com.garrilix.ydyb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.MainActivity;
import com.garrilix.ydyb.activity.ToolStartChargeAnimActivity;
import com.garrilix.ydyb.view.charge.HwChargingView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ConfigPrefs;

/** Plugging the charger in opens the full-screen animation, unplugging closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void battery(int status, int level) {
        // With EXTRA_SCALE at 100, the level maps straight to a percentage, so level 57 is drawn
        // as "57%".
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent as sticky so that receivers registered later still get the latest battery state.
        app.sendStickyBroadcast(battery);
    }

    private Intent plugIn() {
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 57);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        // Running the looper for 600 ms lets any delayed work from the connect handler run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return shadowOf(app).getNextStartedActivity();
    }

    /** The text that the view draws: the level in its circle. */
    private static String drawnText(View view) {
        StringBuilder drawn = new StringBuilder();
        // The bitmap is sized to the view, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only this drawText overload is captured, which is the one the level text goes
                // through in the checks below.
                drawn.append(text);
            }
        });
        return drawn.toString();
    }

    @Test
    public void chargerOpensAppliedAnimationWithLevelAndUnplugCloses() throws Exception {
        File gif = new File(app.getFilesDir(), "anim.gif");
        Files.copy(new File("stubs/backend/data/charge/bubble.gif").toPath(), gif.toPath());
        // A stored path is what marks an animation as applied.
        ConfigPrefs.putString("KEY_BATTERY_CHARGE_ANIM_FILE", gif.getPath());
        // The main screen (whose charge tab posts the battery state) starts the service.
        Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the service start from the main screen, so the next line
        // creates the service and runs its start command by hand.
        assertNotNull(shadowOf(app).getNextStartedService());
        Robolectric.buildService(LockerService.class).create().startCommand(0, 1);

        Intent started = plugIn();
        assertNotNull(started);
        assertEquals(ToolStartChargeAnimActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = TestApp.launch(started);
        HwChargingView charging = screen.findViewById(R.id.hw_charging);
        assertEquals("57%", drawnText(charging));
        ImageView gifView = screen.findViewById(R.id.gifIv);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        // The GIF's drawable appears only after the file has been decoded, so the test waits for
        // it.
        assertTrue(TestApp.waitUntil(() -> gifView.getDrawable() != null));
        TestApp.screenshot(screen, "charge_anim_start");

        // A new charging level while the screen is open is redrawn, moving the text from 57% to
        // 58%.
        battery(BatteryManager.BATTERY_STATUS_CHARGING, 58);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("58%", drawnText(charging));
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 58);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nothingOpensWithoutAppliedAnimation() {
        // An empty path means no animation, so connecting starts nothing.
        ConfigPrefs.putString("KEY_BATTERY_CHARGE_ANIM_FILE", "");
        Robolectric.buildService(LockerService.class).create();
        assertNull(plugIn());
        // A stored path whose file is gone: the screen opens and backs out at once.
        ConfigPrefs.putString("KEY_BATTERY_CHARGE_ANIM_FILE", new File(app.getFilesDir(), "gone.mp4").getPath());
        // The disconnect between the two plug-ins makes the second connect follow an unplug, as it
        // would on a device.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        Intent started = plugIn();
        assertNotNull(started);
        // Built straight from the intent so that isFinishing can be checked right after setup,
        // when the screen finds its file gone.
        Activity screen = Robolectric.buildActivity(ToolStartChargeAnimActivity.class, started).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anAppliedVideoPlaysOnTheSurfaceAndIsReleasedWithTheScreen() throws Exception {
        File mp4 = new File(app.getFilesDir(), "anim.mp4");
        Files.copy(new File("stubs/backend/data/charge/starry.mp4").toPath(), mp4.toPath());
        // ShadowMediaPlayer needs media info for each data source; this one has a 2000 ms duration
        // and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp4.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ConfigPrefs.putString("KEY_BATTERY_CHARGE_ANIM_FILE", mp4.getPath());
        ActivityController<ToolStartChargeAnimActivity> screen = Robolectric.buildActivity(ToolStartChargeAnimActivity.class).setup();
        SurfaceView surface = screen.get().findViewById(R.id.surfaceView);
        // The fake surface holder does not call its callbacks itself, so the test reports the
        // surface as created to each of them.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The player is read from the mediaPlayer field of the fragment shown in the content
        // container.
        MediaPlayer player = ReflectionHelpers.getField(screen.get().getSupportFragmentManager().findFragmentById(R.id.content), "mediaPlayer");
        assertTrue(player.isPlaying());
        screen.pause().stop().destroy();
        // Destroying the screen releases the player, which leaves it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}

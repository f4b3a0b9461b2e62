/*
 * Robolectric tests of the app's start, from the launcher entry through to the main or home
 * screen. KEY_SHOW_GUIDE decides between the guide on a first run and, on later runs, a permission
 * request, a config load from BackendServer and HomeSplashActivity. The server's
 * `to_main_activity` value picks MainActivity or HomeActivity after the splash. A push extra's
 * JumpPage is carried along both hops. A server `command` can reload or exit, and a server that
 * never answers is given up on after a timeout. `TestApp.nextStarted` reads each started intent in
 * turn.
 */
package com.garrilix.ydyb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.garrilix.common.app.AppConfig;
import com.garrilix.walk.home.activity.HomeActivity;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.walk.home.health.activity.HomeSplashActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import unnamed.ConfigPrefs;
import unnamed.ServerConfig;

/** The start: launcher, guide on a first run, configuration and splash on later runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private BackendServer server;
    /**
     * The application context, taken again for every test.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Activity launcher(Intent intent) throws Exception {
        // A null intent means the launcher intent from the PackageManager, as when the app is
        // opened from the home screen.
        return TestApp.launch(intent != null ? intent : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheMainScreen() throws Exception {
        Activity welcome = launcher(null);
        Intent guide = TestApp.nextStarted();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The welcome screen finishes once it has started the guide.
        assertTrue(welcome.isFinishing());

        Activity guideScreen = TestApp.launch(guide);
        guideScreen.findViewById(R.id.guideStart).performClick();
        // The default given is true, so false here shows that the guide's button stored false.
        assertFalse(ConfigPrefs.INSTANCE.getBoolean("KEY_SHOW_GUIDE", true));
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void laterRunAsksPermissionsLoadsTheConfigAndForwardsThePushPage() throws Exception {
        // Storing false skips the guide and takes the later-run path.
        ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_GUIDE", false);
        Intent push = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("JMessageExtra", "{\"n_extras\":{\"JumpPage\":\"page_float\"}}");
        Activity welcome = launcher(push);

        // The permission tip shows while the system asks; loading starts with the answer.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        String[] asked = shadowOf(welcome).getLastRequestedPermission().requestedPermissions;
        // READ_PHONE_STATE is the first permission asked for.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertNull(TestApp.nextStarted().getComponent()); // the system's permission dialog
        // Request code 1000 and two answers, one for each permission asked. Both are denied, and
        // loading still goes ahead.
        welcome.onRequestPermissionsResult(1000, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Intent splash = TestApp.nextStarted();
        assertEquals(HomeSplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("page_float", splash.getStringExtra("JumpPage"));
        // The config loaded even though both permissions were denied.
        assertTrue(AppConfig.INSTANCE.isLoaded());
        // The welcome screen shows its loading text while the splash starts.
        assertEquals("正在全力加载中...", ((TextView) welcome.findViewById(R.id.desTv)).getText().toString());

        TestApp.launch(splash);
        Intent main = TestApp.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash passes JumpPage on to MainActivity.
        assertEquals("page_float", main.getStringExtra("JumpPage"));
    }

    @Test
    public void earningModeFromTheConfigGoesToTheHomeScreen() throws Exception {
        ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_GUIDE", false);
        // Both permissions are granted up front, so no request is made and the config loads at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With a value of 2 from the server, the splash leads to HomeActivity instead of
        // MainActivity.
        server.state.put("to_main_activity", 2);
        launcher(null);
        TestApp.launch(TestApp.nextStarted());
        assertEquals(HomeActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void remoteCommandsExitOrReload() throws Exception {
        ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_GUIDE", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        server.state.put("command", "reLoad");
        launcher(null);
        // "reLoad" starts the splash straight away.
        assertEquals(HomeSplashActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        server.state.put("command", "exit");
        Activity welcome = launcher(null);
        assertTrue(TestApp.waitUntil(welcome::isFinishing));
        // "exit" finishes the welcome screen and starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void silentServerMovesOnAfterTheTimeout() throws Exception {
        ConfigPrefs.INSTANCE.putBoolean("KEY_SHOW_GUIDE", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Port 0 picks a free port. The socket never accepts, so a request can connect but gets no
        // reply. try-with-resources closes it after the test.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Points the app at the silent socket in place of the test backend.
            ServerConfig.getInstance().setBaseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            Activity welcome = launcher(null);
            TestApp.settle(300);
            // After 300 ms nothing has started, because the load is still waiting.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            // Moving the main looper 1.5 seconds on lets the timeout fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            assertEquals(HomeSplashActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
            assertTrue(welcome.isFinishing());
            // The splash opens with no config loaded.
            assertFalse(AppConfig.INSTANCE.isLoaded());
        }
    }
}

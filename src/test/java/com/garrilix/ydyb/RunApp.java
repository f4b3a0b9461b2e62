package com.garrilix.ydyb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * Starts the app under Robolectric as a user would: the backend stand-in on this machine, then the
 * launcher icon, following each activity that the app starts, printing each screen's view tree and saving
 * a PNG of it under target/screens. The first run ends on the guide, whose button the user taps; then the
 * app is started again from the launcher, as a second run.
 * Not matched by surefire's default includes; run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    private int screens;

    @Test
    public void run() throws Exception {
        BackendServer server = TestApp.startBackend();
        try {
            Activity last = follow("first-run");
            if (last != null && last.findViewById(R.id.guideStart) != null) {
                System.out.println("Tapping the guide's button");
                last.findViewById(R.id.guideStart).performClick();
                follow(TestApp.nextStarted(), "first-run");
            }
            follow("second-run");
        } finally {
            server.stop();
        }
    }

    private Activity follow(String run) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), run);
    }

    /** Launches the intent's activity and each one it starts in turn; returns the last. */
    private Activity follow(Intent intent, String run) throws Exception {
        Activity activity = null;
        while (intent != null) {
            if (intent.getComponent() == null && activity != null) {
                // The system's permission dialog: the user allows.
                String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("Allowing " + java.util.Arrays.toString(permissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                        permissions, new int[permissions.length]);
                intent = TestApp.nextStarted();
                continue;
            }
            activity = TestApp.launch(intent);
            TestApp.settle(500);
            String name = String.format("%02d-%s-%s", ++screens, run, activity.getClass().getSimpleName());
            System.out.println("== " + name);
            System.out.print(TestApp.dump(activity.getWindow().getDecorView(), "  "));
            System.out.println("   PNG: " + TestApp.screenshot(activity, name).getPath());
            intent = TestApp.nextStarted();
        }
        return activity;
    }
}

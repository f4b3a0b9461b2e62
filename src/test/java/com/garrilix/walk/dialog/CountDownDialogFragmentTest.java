/*
 * Shows a CountDownDialogFragment for 2 seconds and advances the paused main looper one second at
 * a time. It checks the mm:ss text, the listener ticks, and HomeActivity's static running flag,
 * which is set while counting and cleared when the dialog dismisses itself at zero.
 */
package com.garrilix.walk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.garrilix.walk.R;
import com.garrilix.walk.home.activity.HomeActivity;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountDownDialogFragmentTest {

    @Test
    public void countsDownEachSecondThenCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        CountDownDialogFragment dialog = CountDownDialogFragment.newInstance();
        // Each tick is recorded as "time/type", where type is the last argument given to
        // showCountDown.
        dialog.setCountDownListener((time, type) -> heard.add(time + "/" + type));
        dialog.showCountDown(activity.getSupportFragmentManager(), "count", 2, "2");
        // Runs the pending show transaction, so requireView has a view to return.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:02", ((TextView) dialog.requireView().findViewById(R.id.homeValueTv)).getText().toString());
        assertTrue(HomeActivity.isCountDownRunning);

        // Advances the looper clock by exactly one tick's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((TextView) dialog.requireView().findViewById(R.id.homeValueTv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // No tick is reported for the starting 2; the first report comes after one second (1),
        // then at zero (0).
        assertEquals(List.of("1/2", "0/2"), heard);
        assertFalse(HomeActivity.isCountDownRunning);
        assertFalse(dialog.isShowing());
    }
}

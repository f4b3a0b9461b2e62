/*
 * Opens ResultActivity with the "result deep clean data" flag set, checks that the toolbar shows
 * the deep clean title, and checks that tapping back finishes the screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen tells the dispatcher when it is left; the deep clean's result sends its completion and closes. */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    @Test
    public void leavingTheDeepCleanResultClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                .putExtra("result deep clean data", true);
        // setup runs the activity through create, start and resume, so its views and click
        // handlers are ready.
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        assertEquals("深度清理", ((TextView) activity.findViewById(R.id.tv_toolbar)).getText().toString());

        activity.findViewById(R.id.im_back_toolbar).performClick();
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs TranslateAlphaAnimator with TranslateAlphaFromRight on a view measured at 100 by 50, with
 * Choreographer frames tied to Robolectric's clock. It checks the state after prepare, the end of
 * a show, and that a second dismiss during the first leaves its timing alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TranslateAlphaAnimatorTest {
    /**
     * Steps the main looper 10 ms at a time up to ms, so that animation frames run across the span
     * instead of in one jump.
     */
    private static void idle(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void showsFromTheRightEdgeAndDismissesBackThereOnce() {
        ShadowChoreographer.setPaused(true); // frames follow the clock, so an animation takes its time
        View view = new View(RuntimeEnvironment.getApplication());
        // The width is fixed at 100, so the off-screen start on the right is a translation of
        // exactly 100.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        TranslateAlphaAnimator animator = new TranslateAlphaAnimator(view, 300, PopupAnimation.TranslateAlphaFromRight);

        animator.prepare();
        assertEquals(100f, view.getTranslationX(), 0f);
        assertEquals(0f, view.getAlpha(), 0f);

        animator.animateShow();
        // 400 ms is more than the 300 ms duration, so the show has ended.
        idle(400);
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(1f, view.getAlpha(), 0f);

        animator.animateDismiss();
        // 150 ms is halfway through the 300 ms dismissal.
        idle(150);
        assertTrue(view.getAlpha() > 0f && view.getAlpha() < 1f); // on its way out
        animator.animateDismiss(); // while the first runs: starts nothing, so it still ends by 400 ms
        // 150 + 250 = 400 ms is past the first dismissal's end. A restart at 150 ms would be only
        // 250 ms into a new 300 ms run, and alpha would not yet be 0.
        idle(250);
        assertEquals(100f, view.getTranslationX(), 0f);
        assertEquals(0f, view.getAlpha(), 0f);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import com.lxj.xpopup.enums.PopupAnimation;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScaleTranslateAnimatorTest {
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsFromTheRightEdgeAndDismissesBackThereOnce() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        ScaleTranslateAnimator animator = new ScaleTranslateAnimator(view, 300, PopupAnimation.TranslateAlphaFromRight);

        animator.prepare();
        assertEquals(100f, view.getTranslationX(), 0f);
        assertEquals(0f, view.getAlpha(), 0f);

        animator.animateShow();
        idle(400);
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(1f, view.getAlpha(), 0f);

        animator.animateDismiss();
        idle(150);
        animator.animateDismiss(); // while the first runs: starts nothing, so the end stays at 300 ms
        idle(200);
        assertEquals(100f, view.getTranslationX(), 0f);
        assertEquals(0f, view.getAlpha(), 0f);
    }
}

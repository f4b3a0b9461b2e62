/*
 * Exercises four small classes by building their inputs by hand. It covers an integer value
 * animated across one linear keyframe, a text animation that switches documents only at a
 * keyframe's end, hex encoding in ByteBox, and ResetState's reset of its fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.animation.LinearInterpolator;
import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.value.Keyframe;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small classes that have a body to call. */
@RunWith(RobolectricTestRunner.class)
public class SmallClassesTest {
    /**
     * The documents differ only in their text, and the tests tell them apart by identity with
     * assertSame.
     */
    private static DocumentData text(String text) {
        return new DocumentData(text, "sans", 12f, DocumentData.Justification.LEFT_ALIGN, 0, 14f, 0f, 0, 0, 0f, false);
    }

    @Test
    public void animatableIntegerValueAnimatesBetweenItsKeyframes() {
        // One keyframe runs from 0 to 100 with a linear interpolator, so progress 0.25 gives 0 +
        // 0.25 * 100 = 25.
        AnimatableIntegerValue value = new AnimatableIntegerValue(Collections.singletonList(
                new Keyframe<>(null, 0, 100, new LinearInterpolator(), 0f, 10f)));
        BaseKeyframeAnimation<Integer, Integer> animation = value.createAnimation();
        animation.setProgress(0.25f);
        assertEquals(25, (int) animation.getValue());
    }

    @Test
    public void documentDataAnimationHoldsTheStartTextUntilTheKeyframeEnds() {
        DocumentData a = text("A");
        DocumentData b = text("B");
        Keyframe<DocumentData> change = new Keyframe<>(null, a, b, null, 0f, 1f);
        Keyframe<DocumentData> open = new Keyframe<>(null, a, null, null, 0f, 1f);
        DocumentDataAnimation animation = new DocumentDataAnimation(Collections.singletonList(change));

        // Halfway through the keyframe the start text is still returned; only at progress 1 does
        // the end text appear.
        assertSame(a, animation.getValue(change, 0.5f));
        assertSame(b, animation.getValue(change, 1f));
        assertSame(a, animation.getValue(open, 1f)); // no end text: the start text stays
    }

    @Test
    public void byteBoxEncodesAndResetStateEmpties() throws Exception {
        // Each byte becomes two lowercase hex digits read as unsigned, so 0xff gives "ff" and 0x80
        // gives "80" rather than a negative value.
        assertEquals("00ff7f80", new ByteBox(new byte[] {0, (byte) 0xff, 0x7f, (byte) 0x80}).toEncodedString());

        ResetState state = new ResetState();
        // The fields are set to values other than the reset ones first, so the assertions show
        // what reset changed.
        state.data = new byte[] {1, 2};
        state.position = 2;
        state.reset();
        assertEquals(2, state.state);
        assertArrayEquals(new byte[0], state.data);
        assertEquals(0, state.position);
    }
}

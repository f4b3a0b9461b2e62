/*
 * Checks dpToPx at 440 dpi, a density of 2.75 (440 / 160), where the result is rounded to the
 * nearest pixel and a half rounds up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DimenUtilsTest {
    @Test
    @Config(qualifiers = "440dpi")
    public void convertsDpToNearestPixelForDisplayDensity() {
        assertEquals(28, DimenUtils.dpToPx(RuntimeEnvironment.getApplication(), 10)); // 27.5 px
        assertEquals(3, DimenUtils.dpToPx(RuntimeEnvironment.getApplication(), 1));   // 2.75 px
    }
}

/*
 * Builds a Popup through every PopupBuilder setter and reads its params. Setting a date range
 * makes the type 2, the callback, end date and listener are held as the very objects passed in,
 * and a second setLabels call replaces the first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupBuilderTest {
    @Test
    public void buildsPopupWithEverySetting() {
        PopupCallback callback = new PopupCallback() { };
        ItemListener listener = new ItemListener() { };
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // The end date lies one year after the start date.
        end.add(Calendar.YEAR, 1);

        Popup popup = new PopupBuilder(RuntimeEnvironment.getApplication(), callback)
                .setDateRange(start, end).setCancelable(true).setListener(7, listener)
                .setLabels("年", "月", "日", "时", "分", "秒").setLabels("y", "m", "d", "h", "min", "s")
                .build();

        PopupParams params = popup.params;
        assertEquals(2, params.type);
        assertSame(callback, params.callback);
        assertSame(end, params.endDate);
        assertTrue(params.cancelable);
        assertEquals(7, params.itemIndex);
        assertSame(listener, params.itemListener);
        // The second set of labels replaced the first.
        assertEquals("y", params.label1);
        assertEquals("s", params.label6);
    }
}

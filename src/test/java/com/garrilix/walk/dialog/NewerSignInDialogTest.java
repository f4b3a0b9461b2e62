/*
 * Builds a NewerSignInDialog inside an XPopup from three days of JSON sign data (day 1 signed, day
 * 2 today, day 3 ahead). A calendar-permission launcher is registered on the activity, and sign
 * and close callbacks are recorded. Taps on the signed day and on the future day leave the dialog
 * shown with no callback. The reminder button requests both calendar permissions. Today's day
 * signs and dismisses. The dialog is shown again so its close button can fire the close callback.
 */
package com.garrilix.walk.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.garrilix.common.bean.SignInDataHomeBean;
import com.garrilix.walk.R;
import androidx.fragment.app.FragmentActivity;
import com.garrilix.ydyb.TestApp;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewerSignInDialogTest {

    @Test
    public void onlyTodaysDaySignsAndTheReminderAsksForTheCalendar() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SignInDataHomeBean data = new Gson().fromJson("{\"daily_gold\":[{\"day\":1,\"money\":\"0.30\",\"is_signed\":1},"
                + "{\"day\":2,\"money\":\"0.50\",\"is_today\":true},{\"day\":3,\"money\":\"0.50\"}]}", SignInDataHomeBean.class);
        // The result callback does nothing; the test reads the request from the activity's shadow,
        // not the user's answer.
        ActivityResultLauncher<String[]> launcher = activity.getActivityResultRegistry()
                .register("calendar", new ActivityResultContracts.RequestMultiplePermissions(), result -> { });
        List<String> heard = new ArrayList<>();
        NewerSignInDialog dialog = new NewerSignInDialog(activity, data, launcher, gold -> {
            heard.add("sign " + gold.getDay());
            return Unit.INSTANCE;
        }, () -> {
            heard.add("closed");
            return Unit.INSTANCE;
        });
        // The builder applies its popup settings to the dialog; the returned popup is not needed
        // because the dialog itself is kept.
        new XPopup.Builder(activity).isDestroyOnDismiss(true).asCustom(dialog);
        dialog.show();
        // Lets the popup's show run its course before the screenshot and the view lookups.
        TestApp.settle(300);
        TestApp.screenshot(activity, "newer_sign_in");
        LinearLayout days = dialog.findViewById(R.id.signDaysLay);

        // Child 0 is day 1, which is already signed, and child 2 is day 3, which is not today:
        // neither reaches the sign callback.
        days.getChildAt(0).performClick();
        days.getChildAt(2).performClick();
        assertTrue(dialog.isShow());
        dialog.findViewById(R.id.signRemindTv).performClick();
        // The launcher's request surfaces as the activity's last requested permission, with write
        // before read.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Child 1 is today's day 2: it reports "sign 2" and dismisses the dialog.
        days.getChildAt(1).performClick();
        assertFalse(dialog.isShow());
        // Shown again only to reach the close button, which yields "closed".
        dialog.show();
        dialog.findViewById(R.id.signCloseTv).performClick();

        assertEquals(List.of("sign 2", "closed"), heard);
    }
}

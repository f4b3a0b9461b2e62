/*
 * Tests the 动画 tab of MainActivity against a local backend: hot and newest animation lists, the
 * switch between them, and the preview a tap opens. openTab, which the voice test also uses,
 * builds MainActivity, waits for the named bottom tab to come from the server, clicks its
 * clickable ancestor and idles the looper. The test also remakes the tab's view to check that the
 * indicator is not added twice and the lists and favourite link work again.
 */
package com.garrilix.ydyb.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilix.common.bean.walk.BatteryChargingVideoBean;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.BatteryMyFavoriteVideoActivity;
import com.garrilix.ydyb.activity.MainActivity;
import com.garrilix.ydyb.activity.ToolSetChargeAnimActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** The video tab shows the hot and newest animations from the server; a tap opens the preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BatteryChargingVideoTypeFragmentTest {
    private BackendServer server;

    @After
    public void stop() {
        // The server is assigned inside the test, so it is still null here when the test fails
        // before starting it.
        if (server != null) server.stop();
    }

    /** The main screen, on the bottom tab with this title (a logged-in user's come from the server). */
    static FragmentActivity openTab(String title) {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] tab = new View[1];
        // findText returns null until the tabs arrive; the assignment inside the lambda keeps the
        // view once it is found.
        assertTrue(TestApp.waitUntil(() -> (tab[0] = TestApp.findText(main.findViewById(R.id.navigationBar), title)) != null));
        while (!tab[0].hasOnClickListeners()) tab[0] = (View) tab[0].getParent();
        tab[0].performClick();
        // Running the main looper lets the click's fragment switch complete before the caller
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void hotAndNewestListsSwitchAndTapOpensPreview() throws Exception {
        server = TestApp.startBackend();
        FragmentActivity activity = openTab("动画");
        RecyclerView hot = activity.findViewById(R.id.rvBatteryChargingVideoHot);
        // The backend serves four hot animations; waiting on the child count means all four rows
        // are laid out.
        assertTrue(TestApp.waitUntil(() -> hot.getChildCount() == 4));
        // Hot: by plays; the first two carry the top mark.
        assertEquals("星空流光", title(hot, 0));
        assertEquals("霓虹闪电", title(hot, 1));
        // Rows 0 and 1 show the top mark; from row 2 on it is INVISIBLE, which keeps its space in
        // the row layout.
        assertEquals(View.VISIBLE, hot.getChildAt(1).findViewById(R.id.ivTop).getVisibility());
        assertEquals(View.INVISIBLE, hot.getChildAt(2).findViewById(R.id.ivTop).getVisibility());
        // Waits for the last row's picture to be set, so the screenshot is taken after an image
        // has loaded.
        assertTrue(TestApp.waitUntil(() -> ((ImageView) hot.getChildAt(3).findViewById(R.id.ivPic)).getDrawable() != null));
        TestApp.screenshot(activity, "charge_video_hot");

        // The indicator's titles sit two levels down, in its first child's first child; index 1 is
        // the newest list.
        ViewGroup titles = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.magicIndicator)).getChildAt(0)).getChildAt(0);
        titles.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView news = activity.findViewById(R.id.rvBatteryChargingVideoNews);
        assertTrue(TestApp.waitUntil(() -> news.getChildCount() == 4));
        assertEquals("能量圆环", title(news, 0));
        // Only one list is shown at a time after the switch.
        assertTrue(!hot.isShown() && news.isShown());
        TestApp.screenshot(activity, "charge_video_news");

        news.getChildAt(0).performClick();
        Intent preview = TestApp.nextStarted();
        assertEquals(ToolSetChargeAnimActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the whole row bean as a Serializable extra under "videoBean".
        BatteryChargingVideoBean.Result.MyList video =
                (BatteryChargingVideoBean.Result.MyList) preview.getSerializableExtra("videoBean");
        assertEquals("v3", video.getId());
        // The video URL is checked by suffix only, since its host is the backend's.
        assertTrue(video.getVidio().endsWith("/files/charge/ring.mp4"));

        // The tab's view made again, as after a page over it, shows its titles, the hot list and its link again.
        TestApp.remakeView(activity, BatteryChargingVideoTypeFragment.class);
        // One child after the remake means the indicator's navigator is not stacked on top of the
        // old one.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.magicIndicator)).getChildCount());
        RecyclerView hotAgain = activity.findViewById(R.id.rvBatteryChargingVideoHot);
        assertTrue(TestApp.waitUntil(() -> hotAgain.isShown() && hotAgain.getChildCount() == 4));
        activity.findViewById(R.id.tvMyFavorite).performClick();
        assertEquals(BatteryMyFavoriteVideoActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }
}

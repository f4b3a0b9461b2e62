package com.garrilix.ydyb.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.TestApp;
import com.garrilix.ydyb.activity.MainActivity;

import org.robolectric.Robolectric;

import unnamed.UserSession;

/** Opens the main screen and taps the tab with the title, as a user does; returns the tab's page. */
final class ToolTabs {
    private ToolTabs() {
    }

    static Fragment open(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-in user's own tabs (data/tabs.json) replace the default ones first.
        if (UserSession.isLoggedIn()) TestApp.waitUntil(() -> TestApp.findText(main.findViewById(R.id.navigationBar), "提示音") != null);
        shadowOf(Looper.getMainLooper()).idle();
        tab(main.findViewById(R.id.navigationBar), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!page.isHidden() && page.getView() != null) return page;
        }
        throw new AssertionError("no page shown for " + title);
    }

    private static View tab(View view, String title) {
        View text = TestApp.findText(view, title);
        return text == null ? null : (View) text.getParent().getParent();
    }
}

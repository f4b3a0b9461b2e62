package com.garrilix.ydyb.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garrilix.ydyb.R;
import com.garrilix.ydyb.activity.MainActivity;

import org.robolectric.Robolectric;

/** Opens the main screen and taps the tab with the title, as a user does; returns the tab's page. */
final class ToolTabs {
    private ToolTabs() {
    }

    static Fragment open(String title) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tab(main.findViewById(R.id.navigationBar), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (!page.isHidden() && page.getView() != null) return page;
        }
        throw new AssertionError("no page shown for " + title);
    }

    private static View tab(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tab(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}

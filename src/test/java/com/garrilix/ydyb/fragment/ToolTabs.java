package com.garrilix.ydyb.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import org.robolectric.Robolectric;

import unnamed.TabProvider;

/** Opens one of the main screen's tab pages, as TabProvider gives it for the default tabs. */
final class ToolTabs {
    private ToolTabs() {
    }

    static FragmentActivity open(String title) {
        TabProvider tabs = new TabProvider();
        tabs.updateData(null);
        Fragment page = tabs.getFragments().get(Arrays.asList(tabs.getTabTitles()).indexOf(title));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, title).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }
}

/*
 * Turns a tab configuration into the main screen's tab bar. tabsOf picks the configured list or
 * the default one and keeps only tabs whose id has a page. updateData fills five parallel lists
 * from those tabs, one entry per tab in the same order, and the getters hand these lists to the
 * bar. hasChanged compares a new configuration's ids and titles with the ones held.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garrilix.common.bean.walk.TabBean;
import com.garrilix.common.bean.walk.TabConfigList;
import com.garrilix.ydyb.R;
import com.garrilix.ydyb.fragment.BatteryChargingVideoTypeFragment;
import com.garrilix.ydyb.fragment.BatteryChargingVoiceFragment;
import com.garrilix.ydyb.fragment.ChargeMinToolFragment;
import com.garrilix.ydyb.fragment.DetectToolFragment;
import com.garrilix.ydyb.fragment.SwitchPowerModelFragment;
import com.garrilix.ydyb.fragment.ToolClockinFragment;
import com.garrilix.ydyb.fragment.ToolSportsFragment;
import com.garrilix.ydyb.fragment.ToolUserFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen's tabs: the fragment, title and icons of each tab. A configuration with no list gives
 * the default tabs; ids with no page in this app are left out.
 */
public class TabProvider {
    /** The default tabs when no configuration has arrived. */
    private static final List<TabBean> DEFAULT_TABS = Arrays.asList(
            new TabBean(1, "充电"),
            new TabBean(3, "动画"),
            new TabBean(2, "安全"),
            new TabBean(5, "运动"),
            new TabBean(6, "打卡"),
            new TabBean(7, "我的"));

    /**
     * updateData fills all five lists together, so index i of each belongs to the same tab; all
     * are empty before its first call.
     */
    private final List<Integer> ids = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> icons = new ArrayList<>();
    private final List<Integer> selectedIcons = new ArrayList<>();

    /** True when the configuration gives other tabs than the ones shown. */
    public boolean hasChanged(TabConfigList configList) {
        // Before the first updateData the held lists are empty, so the result is true unless every
        // configured tab is dropped; a list whose ids all lack a page gives no tabs at all, not
        // the defaults.
        List<Integer> newIds = new ArrayList<>();
        List<String> newTitles = new ArrayList<>();
        for (TabBean tab : tabsOf(configList)) {
            newIds.add(tab.getId());
            newTitles.add(tab.getTitle());
        }
        // Order counts: the same tabs in another order, or one tab renamed, count as a change.
        return !newIds.equals(ids) || !newTitles.equals(titles);
    }

    public void updateData(TabConfigList configList) {
        ids.clear();
        fragments.clear();
        titles.clear();
        icons.clear();
        selectedIcons.clear();
        for (TabBean tab : tabsOf(configList)) {
            ids.add(tab.getId());
            // Every call builds new fragment instances, even for tabs that stayed the same.
            fragments.add(createFragment(tab.getId()));
            titles.add(tab.getTitle());
            icons.add(iconOf(tab.getId(), false));
            selectedIcons.add(iconOf(tab.getId(), true));
        }
    }

    /**
     * This is the held list itself, not a copy, so the next updateData clears and refills it.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    public String[] getTabTitles() {
        // Unlike getFragments, this and the icon getters return fresh arrays built from the lists
        // as they are now.
        return titles.toArray(new String[0]);
    }

    public int[] getTabIcons() {
        return toArray(icons);
    }

    public int[] getTabSelectedIcons() {
        return toArray(selectedIcons);
    }

    /** The configuration's tabs as the bar shows them: those with a page (no list stays no list). */
    public static TabConfigList shownOf(TabConfigList configList) {
        // A missing or empty list is passed back as it came, possibly null, so the caller can tell
        // it apart; tabsOf would instead give the default tabs.
        if (configList == null || configList.getList() == null || configList.getList().isEmpty()) return configList;
        TabConfigList shown = new TabConfigList();
        shown.setList(tabsOf(configList));
        return shown;
    }

    private static List<TabBean> tabsOf(TabConfigList configList) {
        // An absent or empty list falls back to DEFAULT_TABS, whose ids 1, 3, 2, 5, 6 and 7 all
        // have pages, so all six stay.
        List<TabBean> source = configList == null || configList.getList() == null || configList.getList().isEmpty()
                ? DEFAULT_TABS : configList.getList();
        List<TabBean> tabs = new ArrayList<>();
        for (TabBean tab : source) {
            // A page is built here only to test the id and is then dropped; for example ids 1, 4
            // and 9 keep 1 and 9, since 4 has no case in createFragment.
            if (tab != null && createFragment(tab.getId()) != null) tabs.add(tab);
        }
        return tabs;
    }

    /** The page of a tab id, or null when this app has none. */
    private static Fragment createFragment(int id) {
        // Ids 1, 2, 3, 5, 6, 7, 8 and 9 have pages; id 4 and any other id give null.
        switch (id) {
            case 1:
                return new ChargeMinToolFragment();
            case 2: {
                Fragment page = new DetectToolFragment();
                Bundle args = new Bundle();
                // Only the id 2 page gets arguments: the flag hideBack set to true.
                args.putBoolean("hideBack", true);
                page.setArguments(args);
                return page;
            }
            case 3:
                return new BatteryChargingVideoTypeFragment();
            case 8:
                return new BatteryChargingVoiceFragment();
            case 5:
                return new ToolSportsFragment();
            case 6:
                return new ToolClockinFragment();
            case 7:
                return new ToolUserFragment();
            case 9:
                return new SwitchPowerModelFragment();
            default:
                return null;
        }
    }

    /**
     * Only called for ids that passed tabsOf, so the default branch serves id 9, the one id with a
     * page but no case of its own.
     */
    private static int iconOf(int id, boolean selected) {
        switch (id) {
            case 1:
                return selected ? R.drawable.tab_charge_selected : R.drawable.tab_charge_normal;
            case 2:
                return selected ? R.drawable.tab_detect_selected : R.drawable.tab_detect_normal;
            case 3:
                return selected ? R.drawable.tab_video_selected : R.drawable.tab_video_normal;
            case 5:
                return selected ? R.drawable.tab_sports_selected : R.drawable.tab_sports_normal;
            case 6:
                return selected ? R.drawable.tab_clockin_selected : R.drawable.tab_clockin_normal;
            case 7:
                return selected ? R.drawable.tab_user_selected : R.drawable.tab_user_normal;
            case 8:
                return selected ? R.drawable.tab_voice_selected : R.drawable.tab_voice_normal;
            default:
                return selected ? R.drawable.tab_power_selected : R.drawable.tab_power_normal;
        }
    }

    private static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        // Unboxing cannot meet a null, because iconOf always returns an int.
        for (int i = 0; i < array.length; i++) array[i] = list.get(i);
        return array;
    }
}

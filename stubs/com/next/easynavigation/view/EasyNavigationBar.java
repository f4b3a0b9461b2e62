/*
 * Pages sit in a FrameLayout above the bar and are switched by fragment transactions committed at
 * once, not held in the library's ViewPager, which is why the scroll options do nothing.
 */
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyNavigation library's bottom navigation bar (not served by any registry), under the
 * names that MainActivity calls. It shows one tab per title with its icon, a hint dot per tab, and switches
 * the fragments in a container above the bar. This stand-in has no swiping between pages.
 */
public class EasyNavigationBar extends LinearLayout {

    /** Tab click listener: returning true consumes the click, so the page does not switch. */
    public interface OnTabClickListener {
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }

    /** Called once the tabs are built. */
    public interface OnTabLoadListener {
        void onTabLoadCompleteEvent();
    }

    private final FrameLayout container;
    private final View line;
    private final LinearLayout tabBar;
    private final List<View> hintPoints = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private final List<TextView> titles = new ArrayList<>();

    private List<Fragment> fragments = new ArrayList<>();
    private String[] titleItems = new String[0];
    private int[] normalIcons = new int[0];
    private int[] selectIcons = new int[0];
    private FragmentManager fragmentManager;
    private int iconSize;
    private int textSize;
    private int textTop;
    private int normalTextColor;
    private int selectTextColor;
    private ImageView.ScaleType scaleType;
    private int background;
    private OnTabClickListener tabClickListener;
    private int navigationHeight;
    private int lineHeight;
    private int lineColor;
    private int hintPointLeft;
    private int hintPointTop;
    private int hintPointSize;
    private int textSizeType;
    private OnTabLoadListener loadListener;
    private int current = -1;

    public EasyNavigationBar(Context context) {
        this(context, null);
    }

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new FrameLayout(context);
        container.setId(0x00EA5B01);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        line = new View(context);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        defaultSetting();
    }

    /** The library's defaults. */
    public EasyNavigationBar defaultSetting() {
        iconSize = 20;
        textSize = 12;
        textTop = 2;
        normalTextColor = Color.parseColor("#666666");
        selectTextColor = Color.parseColor("#333333");
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        background = Color.WHITE;
        navigationHeight = 60;
        lineHeight = 1;
        lineColor = Color.parseColor("#F7F7F7");
        hintPointLeft = -3;
        hintPointTop = -3;
        hintPointSize = 6;
        textSizeType = 1;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragmentList) {
        fragments = fragmentList;
        return this;
    }

    public EasyNavigationBar titleItems(String[] titleItems) {
        this.titleItems = titleItems;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] normalIconItems) {
        normalIcons = normalIconItems;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] selectIconItems) {
        selectIcons = selectIconItems;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public EasyNavigationBar iconSize(int iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    public EasyNavigationBar tabTextSize(int tabTextSize) {
        textSize = tabTextSize;
        return this;
    }

    public EasyNavigationBar tabTextTop(int tabTextTop) {
        textTop = tabTextTop;
        return this;
    }

    public EasyNavigationBar normalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        return this;
    }

    public EasyNavigationBar selectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
        return this;
    }

    public EasyNavigationBar scaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public EasyNavigationBar navigationBackground(int navigationBackground) {
        background = navigationBackground;
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
        return this;
    }

    /** Pages are not swiped in this stand-in. */
    public EasyNavigationBar smoothScroll(boolean smoothScroll) {
        return this;
    }

    /** Pages are not swiped in this stand-in. */
    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    /** Only the normal mode (0) exists here. */
    public EasyNavigationBar mode(int mode) {
        return this;
    }

    public EasyNavigationBar navigationHeight(int navigationHeight) {
        this.navigationHeight = navigationHeight;
        return this;
    }

    public EasyNavigationBar lineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        return this;
    }

    public EasyNavigationBar lineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    /** The tabs always keep their padding here. */
    public EasyNavigationBar hasPadding(boolean hasPadding) {
        return this;
    }

    public EasyNavigationBar hintPointLeft(int hintPointLeft) {
        this.hintPointLeft = hintPointLeft;
        return this;
    }

    public EasyNavigationBar hintPointTop(int hintPointTop) {
        this.hintPointTop = hintPointTop;
        return this;
    }

    public EasyNavigationBar hintPointSize(int hintPointSize) {
        this.hintPointSize = hintPointSize;
        return this;
    }

    /** msgPointLeft, msgPointTop, msgPointTextSize, msgPointSize, msgPointColor and the "99+" shape:
     * no message counts are shown in this stand-in. */
    public EasyNavigationBar msgPointLeft(int msgPointLeft) {
        return this;
    }

    public EasyNavigationBar msgPointTop(int msgPointTop) {
        return this;
    }

    public EasyNavigationBar msgPointTextSize(int msgPointTextSize) {
        return this;
    }

    public EasyNavigationBar msgPointSize(int msgPointSize) {
        return this;
    }

    public EasyNavigationBar msgPointColor(int msgPointColor) {
        return this;
    }

    public EasyNavigationBar msgPointMoreRadius(int msgPointMoreRadius) {
        return this;
    }

    public EasyNavigationBar msgPointMoreWidth(float msgPointMoreWidth) {
        return this;
    }

    public EasyNavigationBar msgPointMoreHeight(float msgPointMoreHeight) {
        return this;
    }

    /** 1 = dp, otherwise sp. */
    public EasyNavigationBar textSizeType(int textSizeType) {
        this.textSizeType = textSizeType;
        return this;
    }

    public EasyNavigationBar setOnTabLoadListener(OnTabLoadListener listener) {
        loadListener = listener;
        return this;
    }

    /** (Re)creates the tabs and shows the first page. */
    public EasyNavigationBar build() {
        if (fragmentManager != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment.getId() == container.getId()) transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
        }
        current = -1;
        line.setBackgroundColor(lineColor);
        line.getLayoutParams().height = dp(lineHeight);
        tabBar.removeAllViews();
        tabBar.setBackgroundColor(background);
        tabBar.setMinimumHeight(dp(navigationHeight));
        hintPoints.clear();
        icons.clear();
        titles.clear();
        for (int i = 0; i < titleItems.length; i++) {
            addTab(i);
        }
        if (!fragments.isEmpty()) select(0);
        if (loadListener != null) loadListener.onTabLoadCompleteEvent();
        return this;
    }

    /** Shows or hides the dot on a tab. */
    public void setHintPoint(int position, boolean isShow) {
        if (position >= 0 && position < hintPoints.size()) {
            hintPoints.get(position).setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    private void addTab(final int position) {
        FrameLayout tab = new FrameLayout(getContext());
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setScaleType(scaleType);
        column.addView(icon, new LayoutParams(dp(iconSize), dp(iconSize)));
        TextView title = new TextView(getContext());
        title.setText(titleItems[position]);
        title.setTextSize(textSizeType == 1 ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_SP, textSize);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(textTop);
        column.addView(title, titleParams);
        tab.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        View hint = new View(getContext());
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#F75758"));
        hint.setBackground(dot);
        hint.setVisibility(GONE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(dp(hintPointSize), dp(hintPointSize),
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        hintParams.leftMargin = dp(iconSize / 2 + hintPointLeft + hintPointSize);
        hintParams.topMargin = Math.max(0, dp(hintPointTop + 6));
        tab.addView(hint, hintParams);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == current) {
                    if (tabClickListener != null) tabClickListener.onTabReSelectEvent(v, position);
                    return;
                }
                if (tabClickListener != null && tabClickListener.onTabSelectEvent(v, position)) return;
                select(position);
            }
        });
        tabBar.addView(tab, new LayoutParams(0, dp(navigationHeight), 1f));
        icons.add(icon);
        titles.add(title);
        hintPoints.add(hint);
    }

    private void select(int position) {
        if (fragmentManager != null && position < fragments.size()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment next = fragments.get(position);
            if (current >= 0 && current < fragments.size()) transaction.hide(fragments.get(current));
            if (next.isAdded()) {
                transaction.show(next);
            } else {
                transaction.add(container.getId(), next);
            }
            transaction.commitNowAllowingStateLoss();
        }
        current = position;
        for (int i = 0; i < icons.size(); i++) {
            boolean selected = i == position;
            int[] items = selected ? selectIcons : normalIcons;
            if (i < items.length) icons.get(i).setImageResource(items[i]);
            titles.get(i).setTextColor(selected ? selectTextColor : normalTextColor);
        }
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}

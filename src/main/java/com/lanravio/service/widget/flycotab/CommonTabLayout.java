/*
 * Builds a horizontal bar of equal-width icon-and-title tabs from a list of CustomTabEntity and
 * keeps one current tab styled. setTabData() copies the entries and rebuilds the child views.
 * setCurrentTab() and taps both change currentTab and restyle, but only taps call the listener.
 * updateTabStyles() depends on child i being the tab for entry i, with the icon as its first child
 * and the title as its second.
 */
package com.lanravio.service.widget.flycotab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravio.service.widget.flycotab.listener.CustomTabEntity;
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of equal-width tabs, each an icon above a title. The current tab shows its selected icon
 * and the darker title colour; a tap reports to the {@link OnTabSelectListener}.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int TEXT_SELECTED = Color.parseColor("#FF212121");
    private static final int TEXT_UNSELECTED = Color.parseColor("#FF9E9E9E");

    /**
     * The layout keeps its own copy of the entries, so later changes to the list passed to
     * setTabData do not reach the tabs.
     */
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    private int currentTab;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the tabs with one per entry, in order.
     */
    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        this.tabEntities.clear();
        this.tabEntities.addAll(tabEntities);
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < this.tabEntities.size(); i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);

            ImageView icon = new ImageView(getContext());
            int iconSize = (int) (24 * density);
            tab.addView(icon, new LayoutParams(iconSize, iconSize));

            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setGravity(Gravity.CENTER);
            title.setText(this.tabEntities.get(i).getTabTitle());
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            final int position = i;
            tab.setOnClickListener(v -> onTabClick(position));
            // Zero width with weight 1 splits the bar's width evenly: 4 tabs on 360 pixels get 90
            // each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // A shrunken list can leave currentTab past the end: current 3 with 2 new tabs falls back
        // to 0.
        if (currentTab >= this.tabEntities.size()) {
            currentTab = 0;
        }
        updateTabStyles();
    }

    public void setCurrentTab(int currentTab) {
        // Out-of-range positions are ignored; a valid one restyles without telling the listener.
        if (currentTab < 0 || currentTab >= tabEntities.size()) {
            return;
        }
        this.currentTab = currentTab;
        updateTabStyles();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    private void onTabClick(int position) {
        // Tapping the current tab reports a reselect and leaves the styling as it is.
        if (position == currentTab) {
            if (listener != null) {
                listener.onTabReselect(position);
            }
            return;
        }
        // The new tab is styled before the listener hears of it.
        setCurrentTab(position);
        if (listener != null) {
            listener.onTabSelect(position);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            CustomTabEntity entity = tabEntities.get(i);
            boolean selected = i == currentTab;
            ((ImageView) tab.getChildAt(0)).setImageResource(
                    selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? TEXT_SELECTED : TEXT_UNSELECTED);
        }
    }
}

/*
 * Keeps a row of text tabs in step with a ViewPager in both directions. Tab taps call
 * setCurrentItem on the pager. The pager's onPageSelected then sets currentTab, restyles the
 * titles and scrolls the strip to centre the tab. dispatchDraw draws an underline beneath the
 * current tab after the children are drawn. The strip holds one TextView per title inside
 * tabsContainer, and every method finds the current tab by its index there.
 */
package com.lanravio.service.widget.flycotab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A scrollable strip of title tabs bound to a {@link ViewPager}. Tapping a tab shows its page;
 * swiping the pager moves the highlighted tab and the line under it.
 */
public class NewSlidingTabLayout extends HorizontalScrollView {

    private static final int TEXT_SELECTED = Color.parseColor("#FF212121");
    private static final int TEXT_UNSELECTED = Color.parseColor("#FF9E9E9E");
    private static final int INDICATOR_COLOR = Color.parseColor("#FFFF4081");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only page selection is handled, so the highlight and underline jump to the new tab once a
     * page is selected rather than following the swipe.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            updateTabStyles();
            scrollToCurrentTab();
        }
    };

    /**
     * May be null until setViewPager; every use checks for that except the binding itself.
     */
    private ViewPager viewPager;
    private String[] titles = new String[0];
    private int currentTab;

    public NewSlidingTabLayout(Context context) {
        this(context, null);
    }

    public NewSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    /**
     * Binds the strip to {@code viewPager}, one tab per title in page order.
     */
    public void setViewPager(ViewPager viewPager, String[] titles) {
        // Detaches from the previous pager so it no longer moves this strip; the new viewPager
        // must not be null, since the listener is added to it.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        this.titles = titles;
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the titles and selects the pager's current page.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(padding, 0, padding, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                // A tap on the tab already shown does nothing; otherwise the restyle arrives
                // through onPageSelected.
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The selection comes from the pager rather than from the previous currentTab, and the
        // strip is not scrolled here.
        currentTab = viewPager != null ? viewPager.getCurrentItem() : 0;
        updateTabStyles();
    }

    /**
     * Makes {@code position} the current tab and shows its page.
     */
    public void setCurrentTabUpdate(int position) {
        // currentTab is set and the tabs restyled here as well, because the pager sends no
        // page-selected event when it already shows position.
        currentTab = position;
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        updateTabStyles();
        scrollToCurrentTab();
    }

    /**
     * Colours the current tab's title dark and bold, the others light.
     */
    public void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == currentTab;
            tab.setTextColor(selected ? TEXT_SELECTED : TEXT_UNSELECTED);
            tab.setTypeface(Typeface.DEFAULT, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab != null) {
            // Centres the tab in the visible width: a 360-pixel strip and a tab 80 wide at left
            // 400 scroll to 400 − 140 = 260. smoothScrollTo clamps values past either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the line lies over them.
        super.dispatchDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) {
            return;
        }
        // A 3dp bar along the bottom edge; adding tabsContainer's left turns the tab's position
        // into this view's coordinates.
        float height = 3 * getResources().getDisplayMetrics().density;
        float left = tabsContainer.getLeft() + tab.getLeft();
        canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), indicatorPaint);
    }
}

/*
 * Shows three pages (two FeedFragment feeds created with "hot" and "new", and one SquareFragment)
 * in a ViewPager kept in step with a bottom tab bar. Picking a tab moves the pager through
 * onTabSelect, and swiping the pager highlights the matching tab through onPageSelected, so each
 * side drives the other. Tab titles come from a string array, and the icons come from two parallel
 * arrays read at the same index.
 */
package com.lanravio.service.watermark.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.entity.TabItemEntity;
import com.lanravio.service.widget.HackyViewPager;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.lanravio.service.widget.flycotab.listener.CustomTabEntity;
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;
import com.insight.ai.follow.analyzer.follower.app.R;

import java.util.ArrayList;

public class HomeActivityNew extends BaseActivity implements OnTabSelectListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.ds)
    CommonTabLayout bottomTab;
    @BindView(R.id.v2)
    HackyViewPager mainViewPager;

    private String[] tabTitles;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabItems = new ArrayList<>();

    /*底部导航栏图标*/
    private int[] selectedIcons = {
            R.drawable.pj,
            R.drawable.pl,
            R.drawable.pn,
    };

    private int[] unselectedIcons = {
            R.drawable.pk,
            R.drawable.pm,
            R.drawable.po,
    };

    private void initView() {
        tabTitles = getResources().getStringArray(R.array.d);
        tabItems.clear();
        for (int i = 0; i < tabTitles.length; i++) {
            tabItems.add(new TabItemEntity(tabTitles[i], selectedIcons[i], unselectedIcons[i]));
        }
        mainViewPager.addOnPageChangeListener(this);
        bottomTab.setOnTabSelectListener(this);
        bottomTab.setTabData(tabItems);

        fragments.clear();
        fragments.add(FeedFragment.newInstance("hot"));
        fragments.add(FeedFragment.newInstance("new"));
        fragments.add(SquareFragment.newInstance());
        mainViewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // A limit of 2 keeps up to two pages on each side alive, and with only three pages that
        // means none is destroyed while switching.
        mainViewPager.setOffscreenPageLimit(2);
        mainViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onTabSelect(int position) {
        // The bound 3 matches the three fragments; any other position is ignored.
        if (mainViewPager != null && position < 3) {
            mainViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (bottomTab != null) {
            bottomTab.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns the prebuilt fragments in list order; the count comes from fragments but titles from
     * tabTitles, so tabTitles needs at least as many entries as fragments.
     */
    private class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}

package com.lanravio.service.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.service.AppDataManager;
import com.lanravio.service.base.StorePriceQuery;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.entity.MessageTabJumpEvent;
import com.lanravio.service.entity.TabItemEntity;
import com.lanravio.service.entity.TabJumpEvent;
import com.lanravio.service.main.followers.FollowersFragment;
import com.lanravio.service.main.post.PopSubFragment;
import com.lanravio.service.main.post.PostFragmentV5;
import com.lanravio.service.main.post.PostFragmentV6;
import com.lanravio.service.widget.HackyViewPager;
import com.lanravio.service.widget.flycotab.CommonTabLayout;
import com.lanravio.service.widget.flycotab.listener.CustomTabEntity;
import com.lanravio.service.widget.flycotab.listener.OnTabSelectListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * The main screen: a bottom tab bar over a pager holding the post page (page 0) and the followers
 * page (page 1). The post page is PostFragmentV5 when the settings' appType is "V5", else
 * PostFragmentV6.
 */
public class MainActivity extends BaseActivity implements OnTabSelectListener, ViewPager.OnPageChangeListener {

    /** The page on screen. */
    public static int currentPage;

    private CommonTabLayout bottomTab;
    private HackyViewPager mainViewPager;
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    /** The offers' store prices, asked of Play once the settings are known. */
    StorePriceQuery storePriceQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomTab = findViewById(R.id.main_tab);
        mainViewPager = findViewById(R.id.main_pager);

        // The splash and the review VIP page hand over the settings they loaded.
        AppSettings appSettings = (AppSettings) getIntent().getSerializableExtra("appSettings");
        if (appSettings != null) {
            AppDataManager.getInstance().setAppSettings(appSettings);
            AppDataManager.getInstance().setAppType(appSettings.appType);
        }
        storePriceQuery = StorePriceQuery.start(this);

        ArrayList<CustomTabEntity> tabItems = new ArrayList<>();
        tabItems.add(new TabItemEntity(getString(R.string.main_tab_post), R.drawable.pj, R.drawable.pk));
        tabItems.add(new TabItemEntity(getString(R.string.main_tab_followers), R.drawable.pl, R.drawable.pm));
        bottomTab.setTabData(tabItems);
        bottomTab.setOnTabSelectListener(this);

        fragments.add("V5".equals(AppDataManager.getInstance().getPlatform()) ? new PostFragmentV5() : new PostFragmentV6());
        fragments.add(FollowersFragment.create());
        currentPage = 0;
        mainViewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        mainViewPager.addOnPageChangeListener(this);
        EventBus.getDefault().register(this);
        // The subscription prompt that the new settings flag (needShowSubscribe).
        PopSubFragment.showIfFlagged(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTabSelect(int position) {
        showPage(position);
    }

    @Override
    public void onTabReselect(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        bottomTab.setCurrentTab(position);
        // PostFragmentV5 shows its free-offer guide for a new user who opens the followers page.
        if (position == 1) {
            EventBus.getDefault().post("guideFree");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void showPage(int position) {
        if (position >= 0 && position < fragments.size()) {
            mainViewPager.setCurrentItem(position);
        }
    }

    /** A page asks for another page of the main pager (mainIndex); the page there selects its tab (tabIndex). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabJump(TabJumpEvent event) {
        showPage(event.mainIndex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageTabJump(MessageTabJumpEvent event) {
        showPage(event.mainIndex);
    }

    /**
     * PostFragmentV5's guide points at the post page, so it comes to the front. The guide is asked
     * for while the pager reports a page change, so the switch waits until that is over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuide(String event) {
        if ("toGuide".equals(event)) {
            mainViewPager.post(() -> showPage(0));
        }
    }

    private class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fm) {
            // The pages learn that they are shown from setUserVisibleHint (PostFragmentV6 refreshes and shows its offers).
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

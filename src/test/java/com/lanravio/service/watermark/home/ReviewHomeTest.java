/*
 * Robolectric tests that click through HomeActivityNew's three tabs and pages, follow a category
 * from the first page into TagDetailActivity and copy a tag, and check that the tag and editor
 * screens leave the default EventBus once destroyed. The first test passes one Intent along: it
 * takes the intent HomeActivityNew starts and builds the detail screen from it, so that screen
 * gets the same "type" extra.
 */
package com.lanravio.service.watermark.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanravio.service.watermark.detail.TagDetailActivity;
import com.insight.ai.follow.analyzer.follower.app.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewHomeTest {

    @Test
    public void tabsShowPagesAndACategoryOpensTagsToCopy() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are inflated and attached before they are looked up.
        HomeActivityNew activity = Robolectric.buildActivity(HomeActivityNew.class).setup().get();
        ViewGroup tabs = activity.findViewById(R.id.ds);
        ViewPager pager = activity.findViewById(R.id.v2);
        assertEquals(3, tabs.getChildCount());
        // Index 2 is the third and last tab, so the pager is expected to move to page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Runs the work posted to the main thread, such as pending fragment transactions, so that
        // the fragment manager lists all three pages before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The indexes below take this list's order as the page order: index 0 holds the ListView
        // page and index 2 holds the page with square_watermark.
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        pages.get(2).getView().findViewById(R.id.square_watermark).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((ListView) pages.get(0).getView()).performItemClick(null, 2, 2);
        // The click above used position 2 and id 2 with no view; that item is expected to open the
        // "Food" category.
        Intent tags = shadowOf(activity).getNextStartedActivity();
        assertEquals(TagDetailActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("Food", tags.getStringExtra("type"));

        // Building the screen from the captured intent gives it the "type" extra exactly as the
        // home screen sent it.
        TagDetailActivity detail = Robolectric.buildActivity(TagDetailActivity.class, tags).setup().get();
        // Row 0 is the first child the RecyclerView has laid out. Its tag text is read after the
        // click and compared with the clipboard.
        View row = ((RecyclerView) detail.findViewById(R.id.a20)).getChildAt(0);
        row.findViewById(R.id.qj).performClick();
        String tag = ((TextView) row.findViewById(R.id.a_s)).getText().toString();
        // startsWith is case-sensitive, so the row's tag must begin with the lower-case "#food".
        assertTrue(tag.startsWith("#food"));
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals(tag, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void closedTagAndEditorScreensLeaveTheEventBus() {
        // The "Food" extra is the same one the first test checks, so the detail screen starts with
        // a category.
        ActivityController<TagDetailActivity> detail = Robolectric.buildActivity(TagDetailActivity.class,
                new Intent().putExtra("type", "Food")).setup();
        ActivityController<HomeActivity> editor = Robolectric.buildActivity(HomeActivity.class).setup();
        // destroy() runs each activity's onDestroy before the registration checks below.
        detail.destroy();
        editor.destroy();
        assertFalse(EventBus.getDefault().isRegistered(detail.get()));
        assertFalse(EventBus.getDefault().isRegistered(editor.get()));
    }
}

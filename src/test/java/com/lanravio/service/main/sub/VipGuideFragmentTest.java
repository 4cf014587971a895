/*
 * Hosts four VIP guide fragments in turn inside a bare AppCompatActivity and checks that each
 * shows its expected string in the view with id aa4. The pages and texts arrays are paired by
 * index, so both must keep the same length and order.
 */
package com.lanravio.service.main.sub;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.insight.ai.follow.analyzer.follower.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipGuideFragmentTest {

    @Test
    public void vipGuidePagesShowTheirText() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment[] pages = {new VipGuide2Fragment(), new VipGuide3Fragment(), new VipGuide4Fragment(), new VipGuide5Fragment()};
        int[] texts = {R.string.qu, R.string.qy, R.string.r2, R.string.r4};
        for (int i = 0; i < pages.length; i++) {
            // commitNow runs the replace synchronously, so getView is already non-null on the next
            // line; each replace removes the page before it.
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, pages[i]).commitNow();
            TextView content = pages[i].getView().findViewById(R.id.aa4);
            assertEquals(activity.getString(texts[i]), content.getText().toString());
        }
    }
}

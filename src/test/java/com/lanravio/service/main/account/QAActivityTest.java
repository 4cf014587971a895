/*
 * Checks the help screen in one pass: two answers toggle on their taps, the mail button sends to
 * support with the device id, and the last tap finishes the screen. Each tap goes through click,
 * which idles the looper before the next tap.
 */
package com.lanravio.service.main.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QAActivityTest {

    private QAActivity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
        // ButterKnife's click listeners take the next tap only after the main looper ran.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void headersToggleAnswersAndMailGoesToSupportWithTheDeviceId() {
        activity = Robolectric.buildActivity(QAActivity.class).setup().get();
        // The answers start hidden.
        assertEquals(View.GONE, activity.ans1Layout.getVisibility());
        click(R.id.g3);
        assertEquals(View.VISIBLE, activity.ans1Layout.getVisibility());
        // Opening the first answer leaves the second one hidden.
        assertEquals(View.GONE, activity.ans2Layout.getVisibility());
        click(R.id.g3);
        assertEquals(View.GONE, activity.ans1Layout.getVisibility());
        click(R.id.g4);
        assertEquals(View.VISIBLE, activity.ans2Layout.getVisibility());

        click(R.id.a7q);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent's text must contain this device's id.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(DeviceUtils.getDeviceId(activity)));

        click(R.id.qd);
        // isFinishing shows that finish was called; the screen is not yet destroyed.
        assertTrue(activity.isFinishing());
    }
}

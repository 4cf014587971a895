/*
 * Help screen whose tap handlers show or hide answer blocks or open the support contact. onCreate
 * sets the layout, binds the views with ButterKnife and writes the device id into the num label
 * before any tap is handled.
 */
package com.lanravio.service.main.account;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.insight.ai.follow.analyzer.follower.app.R;
import com.lanravio.common.utils.DeviceUtils;
import com.lanravio.service.base.activity.BaseActivity;
import com.lanravio.service.util.support.SupportHelper;

/**
 * The help screen: questions whose answers show and hide when their header is tapped, the device
 * id, and mail to support.
 */
public class QAActivity extends BaseActivity {

    ImageView backIv;
    TextView mainTitle;
    ConstraintLayout titleLayout;
    TextView title;
    TextView content;
    TextView num;
    ConstraintLayout ans1Layout;
    ConstraintLayout ans2Layout;
    LinearLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);
        ButterKnife.bind(this);
        // The label reads "ID: " followed by whatever DeviceUtils returns for this device.
        num.setText("ID: " + DeviceUtils.getDeviceId(this));
    }

    public void onViewClicked() {
        finish();
    }

    /**
     * g3, g4 and g5 each flip one block; any other view that reaches this handler opens the
     * support contact with no extra data.
     */
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.g3) {
            toggle(ans1Layout);
        } else if (id == R.id.g4) {
            toggle(ans2Layout);
        } else if (id == R.id.g5) {
            toggle(emailLayout);
        } else {
            // The mail entry (a7q) and its block (k0).
            SupportHelper.getInstance().openContact(this, null);
        }
    }

    private static void toggle(View answer) {
        // Only VISIBLE counts as shown: a GONE or INVISIBLE block becomes VISIBLE, and a VISIBLE
        // one becomes GONE.
        answer.setVisibility(answer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}

package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanravio.service.utils.TimeFormatter;

/**
 * Countdown of the low-limit offer dialog: tv shows the time left as "HH:mm:ss" while the post
 * page is attached.
 */
class LimitCountDownTimer extends CountDownTimer {
    final PostFragmentV6 fragment;
    final TextView tv;

    LimitCountDownTimer(PostFragmentV6 fragment, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.tv = tv;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (fragment.isAdded()) {
            tv.setText(TimeFormatter.formatCountDown(millisUntilFinished));
        }
    }

    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            tv.setText(TimeFormatter.formatCountDown(0));
        }
    }
}

package com.lanravio.service.main.post;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lanravio.service.utils.TimeFormatter;

/**
 * Countdown of the low-limit offer dialog: timeText shows the time left as "HH:mm:ss" while the post
 * page is attached.
 */
class LimitCountDownTimer extends CountDownTimer {
    final PostFragmentV6 fragment;
    final TextView timeText;

    LimitCountDownTimer(PostFragmentV6 fragment, long millisInFuture, long countDownInterval, TextView timeText) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
        this.timeText = timeText;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (fragment.isAdded()) {
            timeText.setText(TimeFormatter.formatCountDown(millisUntilFinished));
        }
    }

    @Override
    public void onFinish() {
        if (fragment.isAdded()) {
            timeText.setText(TimeFormatter.formatCountDown(0));
        }
    }
}

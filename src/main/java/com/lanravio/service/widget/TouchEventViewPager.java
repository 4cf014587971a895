package com.lanravio.service.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.greenrobot.eventbus.EventBus;

/**
 * A {@link ViewPager} that posts the String event "ViewPagerTouch" on the default EventBus each
 * time a finger goes down on it or on its pages, so a host can stop its own auto-scrolling.
 */
public class TouchEventViewPager extends ViewPager {

    public TouchEventViewPager(Context context) {
        super(context);
    }

    public TouchEventViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post("ViewPagerTouch");
        }
        return super.dispatchTouchEvent(ev);
    }
}

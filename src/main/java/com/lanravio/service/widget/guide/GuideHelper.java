package com.lanravio.service.widget.guide;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays a guide layout over an activity's content. A tap anywhere on it closes it.
 */
public class GuideHelper {

    public interface OnGuideListener {
        void onClose();

        void onShow();
    }

    private final Activity activity;
    private int layoutId;
    private OnGuideListener listener;
    private View guideView;

    private GuideHelper(Activity activity) {
        this.activity = activity;
    }

    public static GuideHelper with(Activity activity) {
        return new GuideHelper(activity);
    }

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setOnGuideListener(OnGuideListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the guide on top of the content. Does nothing while it is already showing.
     */
    public void show() {
        if (guideView != null || activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        guideView = LayoutInflater.from(activity).inflate(layoutId, content, false);
        guideView.setClickable(true);
        guideView.setOnClickListener(v -> dismiss());
        content.addView(guideView);
        if (listener != null) {
            listener.onShow();
        }
    }

    /**
     * Removes the guide if it is showing.
     */
    public void dismiss() {
        if (guideView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) guideView.getParent();
        if (parent != null) {
            parent.removeView(guideView);
        }
        guideView = null;
        if (listener != null) {
            listener.onClose();
        }
    }
}

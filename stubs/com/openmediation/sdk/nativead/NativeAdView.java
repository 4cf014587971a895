// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The container an app fills with its own ad layout and then names the parts of. The stand-in
 * never has an ad to put in those parts, so the setters keep nothing.
 */
public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdIconView(AdIconView adIconView) {
    }

    public void setCallToActionView(View callToActionView) {
    }

    public void setTitleView(View titleView) {
    }

    public void setDescView(View descView) {
    }

    public void setMediaView(MediaView mediaView) {
    }
}

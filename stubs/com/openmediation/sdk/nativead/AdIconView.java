// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A place in an ad layout that the SDK fills; the stand-in leaves it empty.
 */
public class AdIconView extends FrameLayout {

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for PageIndicatorView (com.rd), which is not served: a small working replacement
// written from this app's callers, with only the members they call.
package com.rd.animation.type;

public enum AnimationType {
    /**
     * The selected page is shown as a thin bar instead of a dot.
     */
    THIN_WORM
}

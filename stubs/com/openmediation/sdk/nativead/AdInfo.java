// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk.nativead;

/**
 * The texts of a loaded native ad. The stand-in never loads one.
 */
public class AdInfo {

    private final String title;
    private final String desc;
    private final String callToActionText;

    AdInfo(String title, String desc, String callToActionText) {
        this.title = title;
        this.desc = desc;
        this.callToActionText = callToActionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCallToActionText() {
        return callToActionText;
    }
}

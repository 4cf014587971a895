// Stand-in for the OpenMediation ads SDK (com.openmediation.sdk), which is not served; only the
// members this app calls, written from its callers.
package com.openmediation.sdk;

/**
 * The settings handed to {@link OmAds#init}. The stand-in has no network to use them on, so it
 * keeps none.
 */
public class InitConfiguration {

    private InitConfiguration() {
    }

    public static class Builder {

        public Builder appKey(String appKey) {
            return this;
        }

        public Builder logEnable(boolean logEnable) {
            return this;
        }

        public InitConfiguration build() {
            return new InitConfiguration();
        }
    }
}

package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.Map;

/**
 * App-wide settings the application fetches at start: ad key, support handles and flags.
 */
public class NewAppSettings implements Serializable {

    public String adAppKey;
    public String logUrl;
    public int taskCountAfterDialog;
    public String userData;
    public boolean showGP;
    public boolean usePaypal;
    public String walletPackageName;
    public boolean needShowSubscribe;
    public Map<String, IAP> subMap;
    public String tikTokSignatureUrl;
    public String tikPostDiggCountPattern;
    public TikTokPropertyInfo tikTokPropertyInfo;
    public TikTokPropertyInfo newTikTokPropertyInfo;
    public String supportIns;
    public String supportWh;

    public NewAppSettings() {
    }

    /** One subscription product of {@link #subMap}. */
    public static class IAP implements Serializable {

        public IAP() {
        }
    }

    /** Where the TikTok profile page keeps its properties. */
    public static class TikTokPropertyInfo implements Serializable {

        public TikTokPropertyInfo() {
        }
    }
}

package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;
import java.util.List;

/**
 * The post page's offer tabs and the one open first.
 */
public class TabInfos implements Serializable {

    private List<Tab> tabInfoList;
    private int defaultIndex;

    public TabInfos() {
    }

    public List<Tab> getTabInfoList() {
        return tabInfoList;
    }

    public int getDefaultIndex() {
        return defaultIndex;
    }

    /** One tab: its title and where its offers come from. */
    public static class Tab implements Serializable {

        private String name;
        private String apiUrl;

        public Tab() {
        }

        public String getName() {
            return name;
        }

        public String getApiUrl() {
            return apiUrl;
        }
    }
}

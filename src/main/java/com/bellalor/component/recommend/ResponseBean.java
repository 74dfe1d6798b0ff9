package com.bellalor.component.recommend;

import java.util.List;

/**
 * The recommended-apps list as the server sends it: {"apps": [ ... ]}.
 */
public class ResponseBean {

    private List<AppBean> apps;

    public List<AppBean> getApps() {
        return apps;
    }
}

/*
 * Plain bean holding a video name, a website string and a list of DataUrl entries. Setters store
 * the values as given, and the getters return the stored references.
 */
package com.pelviro;

import com.bean.DataUrl;

import java.util.List;

public class DataDownloadVideo {
    private String videoname;
    private String website;
    private List<DataUrl> dataUrls;

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public List<DataUrl> getDataUrls() {
        return dataUrls;
    }

    public void setDataUrls(List<DataUrl> dataUrls) {
        this.dataUrls = dataUrls;
    }
}

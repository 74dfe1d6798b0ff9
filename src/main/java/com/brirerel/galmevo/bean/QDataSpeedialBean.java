package com.brirerel.galmevo.bean;

import java.util.List;

/**
 * The speed-dial list the server returns: {"speeddials":[{"title","url","imglink","ads","packageName"}]}.
 * Gson fills it; locally stored sites are turned into SpeeddialsBean by the home page.
 */
public class QDataSpeedialBean {

    private List<SpeeddialsBean> speeddials;

    public List<SpeeddialsBean> getSpeeddials() {
        return speeddials;
    }

    public static class SpeeddialsBean {
        private String title;
        private String url;
        private String imglink;
        /**
         * "1" marks an ad tile, which opens the app named by packageName. A tile built locally, or
         * one whose JSON has no "ads", keeps "0", an ordinary site.
         */
        private String ads = "0";
        private String packageName;
        /**
         * Asset path of the tile image, only for sites stored on the device.
         */
        private String path;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImglink() {
            return imglink;
        }

        public void setImglink(String imglink) {
            this.imglink = imglink;
        }

        public String getAds() {
            return ads;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getPath() {
            return path;
        }

    }
}

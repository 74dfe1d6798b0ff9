/*
 * Groups shared constants by purpose: request codes, broadcast action names, integer codes, and
 * keys for passing values.
 */
package com.brirerel.galmevo;

public class AppConstant {
    public static final String PACKAGE_NAME = "com.privatebrowser.videodownloader.xiaoxueqiu";

    /**
     * Values 0 and 2 do not clash with REQUEST_CODE values 3 and 4, so one result handler can tell
     * all of them apart.
     */
    public interface PERMISSION {
        int REQUEST_STORAGE_SEARCH = 0;
        int REQUEST_STORAGE_VIMEO = 2;
    }

    public interface REQUEST_CODE {
        int CONVERT = 3;
        int SEARCH_URL = 4;
    }

    public interface RESULT_CODE {
        /**
         * Equals Android's Activity.RESULT_OK, which is also -1.
         */
        int RESULT_OK = -1;
    }

    public interface ACTION {
        public static final String REFRESH_DATA = "REFRESH_DATA";
        /**
         * Unlike the other actions, this name is prefixed with a package-style string.
         */
        public static final String DOWNLOAD_COMPLETE = "com.privatebrowser.videodownloader.xiaoxueqiu.DOWNLOAD_COMPLETE";
        public static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
        public static final String BOOKMARKS_UPDATE = "BOOKMARKS_UPDATE";
        public static final String DOWNLOAD_CANCEL = "DOWNLOAD_CANCEL";
        public static final String NOTIFICATION_DELETED_ACTION = "NOTIFICATION_DELETED_ACTION";
    }

    public interface WHAT {
        /**
         * Distinct values from 0x001 to 0x00D (1 to 13), so each code can be matched on its own.
         */
        public static final int COMPLETE = 0x001;
        public static final int SUCCESS = 0x002;
        public static final int FAILURE = 0x003;
        public static final int ERROR = 0x004;
        public static final int DELETED = 0x005;
        public static final int IMPORTED = 0x006;
        public static final int GETCOVER = 0x007;
        public static final int UNDOWNLOAD = 0x008;
        public static final int SAVE_ALUM= 0x009;
        public static final int XNXX = 0x00A;
        public static final int SOUNDCLOUD = 0x00B;
        public static final int CONVERT = 0x00C;
        public static final int HAVEN = 0x00D;
    }

    public interface KEY {
        public static final String URL = "URL";
        public static final String AUTOSAVEALUM = "AUTOSAVEALUM";
        public static final String ISCOMMITER = "ISCOMMITER";
        public static final String CURREUNT_ITEM = "CURREUNT_ITEM";
        public static final String SHARE_COUNT = "SHARE_COUNT";
        public static final String ENTRY = "ENTRY";
    }

    public interface URL {
    }
}

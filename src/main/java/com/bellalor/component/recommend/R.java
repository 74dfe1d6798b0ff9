package com.bellalor.component.recommend;

public final class R {

    public static final class drawable {

        public static final int ripple = 2131165427;
        public static final int ic_back = 2131165329;
        public static final int ic_ad_tag = 2131165328;
    }

    public static final class layout {

        public static final int activity_recommend = 2131427360;
        public static final int layout_app_item = 2131427404;
    }

    public static final class color {
        public static final int  white= 2131034297;
    }

    public static final class string {
        public static final int app_name= 2131558450;
    }

    public static final class id {

        public static final int right_iv = 2131230982;
        public static final int top_bar = 2131231075;


        public static final int back_iv = 2131230768;
        public static final int loading_view = 2131230914;
        public static final int app_rv = 2131230764;
        public static final int app_name_tv = 2131230762;

        public static final int message_tv = 2131230937;
        public static final int root_view = 2131230985;
        public static final int icon_iv = 2131230856;


    }

}

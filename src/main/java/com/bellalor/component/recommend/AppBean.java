package com.bellalor.component.recommend;

/**
 * One recommended app of the list: its name, a line about it, its icon's address and the package
 * whose store page a tap opens. Gson fills the fields from the list's JSON.
 */
public class AppBean {

    private String name;
    private String msg;
    private String imgUrl;
    private String packageName;

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPackageName() {
        return packageName;
    }
}

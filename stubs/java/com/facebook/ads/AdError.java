/*
 * Stand-in for the Facebook Audience Network ad SDK (com.facebook.ads), which is not rebuilt here:
 * only the members the app calls. It loads no ad: every load reports that none came.
 */
package com.facebook.ads;

/**
 * Why a load gave no ad. The stand-in only ever reports {@link #NO_FILL}.
 */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

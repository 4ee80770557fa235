package com.melvomex.capture.utils;

import android.content.Context;

import com.melvomex.capture.Controller;

/**
 * Asks the application, whose isConnectingToInternet holds the check, so both give one answer.
 */
public class InternetConnectionDetector {
    private final Context mContext;

    public InternetConnectionDetector(Context context) {
        this.mContext = context;
    }

    public boolean isConnectingToInternet() {
        return ((Controller) mContext.getApplicationContext()).isConnectingToInternet();
    }
}

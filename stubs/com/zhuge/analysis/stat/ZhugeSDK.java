/*
 * Stand-in for the Zhuge analytics SDK (an analytics service, not served by any registry here):
 * it keeps what the app gives it (upload URL, exception tracking, app key, channel) and sends
 * nothing.
 */
package com.zhuge.analysis.stat;

import android.content.Context;

public class ZhugeSDK {
    private static final ZhugeSDK instance = new ZhugeSDK();

    private String uploadUrl;
    private boolean exceptionTrack;
    private ZhugeParam param;
    private Context context;

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void setUploadURL(String url, String backupUrl) {
        this.uploadUrl = url;
    }

    public void openExceptionTrack() {
        this.exceptionTrack = true;
    }

    public void initWithParam(Context context, ZhugeParam param) {
        this.context = context;
        this.param = param;
    }

    public String getUploadURL() {
        return uploadUrl;
    }

    public boolean isExceptionTrack() {
        return exceptionTrack;
    }

    public ZhugeParam getParam() {
        return param;
    }

    public Context getContext() {
        return context;
    }
}

/*
 * Stand-in for the Zhuge analytics SDK (an analytics service, not served by any registry here):
 * it keeps the param and context it is initialised with, for the DeepShare stand-ins, and sends
 * nothing.
 */
package com.zhuge.analysis.stat;

import android.content.Context;

public class ZhugeSDK {
    private static final ZhugeSDK instance = new ZhugeSDK();

    private ZhugeParam param;
    private Context context;

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void setUploadURL(String url, String backupUrl) {
    }

    public void openExceptionTrack() {
    }

    public void initWithParam(Context context, ZhugeParam param) {
        this.context = context;
        this.param = param;
    }

    public ZhugeParam getParam() {
        return param;
    }

    public Context getContext() {
        return context;
    }
}

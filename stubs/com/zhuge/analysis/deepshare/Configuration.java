/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * the app key the analytics SDK was initialised with and this device's id.
 */
package com.zhuge.analysis.deepshare;

import android.provider.Settings;

import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

public class Configuration {
    private static final Configuration instance = new Configuration();

    public static Configuration getInstance() {
        return instance;
    }

    /** Null until the analytics SDK has been initialised. */
    public String getAppKey() {
        ZhugeParam param = ZhugeSDK.getInstance().getParam();
        return param == null ? null : param.appKey;
    }

    /** ANDROID_ID of the context the analytics SDK was initialised with. */
    public String getUniqueID() {
        return Settings.Secure.getString(ZhugeSDK.getInstance().getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}

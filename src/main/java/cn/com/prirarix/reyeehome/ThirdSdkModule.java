/*
 * Sets up third-party SDKs when JavaScript calls initThirdSdk. JPushModule receives the
 * application's activity lifecycle, and ZhugeSDK is given the caller's upload URL and exception
 * tracking before initWithParam starts it with the app key.
 */
package cn.com.prirarix.reyeehome;

import cn.com.prirarix.reyeehome.utils.AppGlobals;
import cn.jiguang.plugins.push.JPushModule;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zhuge.analysis.stat.ZhugeParam;
import com.zhuge.analysis.stat.ZhugeSDK;

public class ThirdSdkModule extends ReactContextBaseJavaModule {

    public static final String NAME = "ThirdSdkModule";
    private ReactApplicationContext mContext;

    public ThirdSdkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void initThirdSdk( String url, String appkey) {
        // 极光推送
        JPushModule.registerActivityLifecycle(AppGlobals.getApplication());
        // 诸葛IO分析
        ZhugeSDK.getInstance().setUploadURL(
                url, null);
        ZhugeSDK.getInstance().openExceptionTrack();
        // The channel is a fixed string; only the app key comes from JavaScript.
        ZhugeParam param = new ZhugeParam.Builder().appKey(appkey).appChannel("安卓").build();
        ZhugeSDK.getInstance().initWithParam(mContext.getApplicationContext(), param);
    }
}

/*
 * Hosts the React Native component "App" and forwards launch data to JS as device events. On
 * creation it shows a splash screen unless the intent says otherwise. On creation and on every new
 * intent, it reads a push payload from the intent data or the JMessageExtra extra and parses it as
 * JSON into a jdeeplink event. sendEvent caches the React context and, while that context does not
 * exist yet, keeps retrying on a 400 ms delay.
 */
package cn.com.prirarix.reyeehome;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra defaults to true, so a launch without it shows the splash screen.
        boolean isShow = getIntent().getBooleanExtra("isShowSplashScreen", true);
        if (isShow) {
            SplashScreen.show(this, true);
        }
        handleOpenClick(getIntent());
        // A web link (a hierarchical URI such as reyeehome://open?name=...) hands its name to JS;
        // push JSON in the data is no such URI.
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            sendWebData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public Resources getResources() {//还原字体大小
        // Every call overwrites the resource configuration with default values. Those defaults
        // include a font scale of 1, so text ignores the system font-size setting.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is only checked for a push payload; sendWebData is called from onCreate
        // alone.
        handleOpenClick(intent);
    }


    /**
     * Reads getIntent, which here is the launching intent. For example, ?name=abc sends webEvent
     * with {name: "abc"}. Data without a name query parameter sends nothing.
     */
    public void sendWebData() {
        Intent i = getIntent();
        Log.e("TAG",i.toString());

        Uri data = i.getData();
        //获取data数据
        if(data !=null){
            String name = data.getQueryParameter("name");
        if(name !=null){
                WritableMap webtoRn = Arguments.createMap();
                webtoRn.putString("name",name);
                sendEvent("webEvent",webtoRn);
            }
        }
    }

    private void handleOpenClick(Intent intent){
        // The data URI string is tried first and the JMessageExtra extra second. If both are
        // empty, nothing is sent.
        String payload="";
            if (intent.getData() != null) {
                payload = intent.getData().toString();
            }
            if ( TextUtils.isEmpty(payload)) {
                if (intent.getExtras() != null) {
                    payload = intent.getExtras().getString("JMessageExtra");
                }
            }
            if (TextUtils.isEmpty(payload)) {
                return;
            }
            try {
                // The payload must be a JSON object. A JSONException is swallowed, so a launch
                // with non-JSON data sends no jdeeplink.
                JSONObject jsonObject = JSON.parseObject(payload);
                String msgId = jsonObject.getString("msg_id");
                // With fastjson, getIntValue gives 0 for a missing key. The value is narrowed to a
                // byte and sent as decimal text, so rom_type 2 becomes "2".
                byte romType = (byte) jsonObject.getIntValue("rom_type");
                // Missing string keys come back as null, and those nulls are put into the map as
                // they are.
                String title = jsonObject.getString("n_title");
                String content = jsonObject.getString("n_content");
                String extra = jsonObject.getString("n_extras");
                final WritableMap webDeeplink = Arguments.createMap();
                webDeeplink.putString("msgId",msgId);
                webDeeplink.putString("whichPushSDK",romType+"");
                webDeeplink.putString("title",title);
                webDeeplink.putString("content",content);
                webDeeplink.putString("extra",extra);
                sendEvent("jdeeplink",webDeeplink);
            } catch (JSONException e) {
            }
    }

    /**
     * Stays null until React Native has created its context. Once found, it is reused by every
     * later sendEvent.
     */
    private ReactContext mainreactContext;
    public void sendEvent(final String eventName, final WritableMap params) {
        if (mainreactContext==null){
            // The React context is built asynchronously, so it can still be absent while onCreate
            // runs.
            mainreactContext= getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        }
        if (mainreactContext!=null){
            mainreactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }else {
            // A Handler created without a looper binds to the calling thread's looper. Retries
            // repeat every 400 ms with no limit until the context exists.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendEvent(eventName,params);
                }
            }, 400);
        }

    }


    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        // Must match the component name registered on the JS side.
        return "App";
    }

}

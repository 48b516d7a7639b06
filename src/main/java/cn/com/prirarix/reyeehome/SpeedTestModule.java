/*
 * Exposes speed-test, Wi-Fi interference, Wi-Fi scan and hardware-vendor lookup operations to
 * React Native JavaScript under the module name RCTSpeedTest. Most long operations start a new
 * thread. Results come back through a Handler bound to the main looper, which copies each Message
 * bundle into a WritableMap and emits it as a device event named after the operation, such as
 * downloadProgress or speedDelayTest. The delay, download and upload tests first wait while the
 * shared SpeedTestLookup2 singleton reports it is initialising, which init starts. They then read
 * the server list saved under SPEEDTEST_SERVER_JSON. The lookup helpers answer at once through a
 * Callback instead of an event.
 */
package cn.com.prirarix.reyeehome;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.com.prirarix.reyeehome.speedtest.common.OUILookup;
import cn.com.prirarix.reyeehome.speedtest.common.SpeedTestLookup2;
import cn.com.prirarix.reyeehome.speedtest.common.UploadTask3;
import cn.com.prirarix.reyeehome.speedtest.datakeep.DefaultSaveData;
import cn.com.prirarix.reyeehome.speedtest.utils.InterfereUtil;
import cn.com.prirarix.reyeehome.speedtest.utils.SpeedtestUtil;
import cn.com.prirarix.reyeehome.speedtest.utils.YwlWifiScan;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.jaredrummler.android.device.DeviceName;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Map;

public class SpeedTestModule extends ReactContextBaseJavaModule {

    /**
     * Name JavaScript uses to reach these methods; getName returns it.
     */
    public static final String NAME = "RCTSpeedTest";
    private String serverUrl;
    private String serverUrl1;
    private ReactApplicationContext mContext;
    private WifiManager wifi;
    /**
     * Filled by the first init call from the SpeedTestLookup2 singleton and read only inside init.
     */
    private SpeedTestLookup2 stlookup;
    private Handler downloadHandler;
    private Handler uploadHandler;
    private Handler interfereHandler;

    /**
     * Makes init fetch the singleton only once; nothing resets it.
     */
    boolean inited = false;


    public SpeedTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        // Taken from the application context so it does not hold an activity; getApOui still
        // checks it for null before use.
        wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void checkSpeedTestList(final String url,Promise promise) {
        // The server-list check runs on its own thread so the bridge call returns at once; no
        // event or callback reports its outcome to JavaScript.
        Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                SpeedTestLookup2.checkServerList(url,mContext);
            }
        });
        checkThread.start();
    }

    @ReactMethod
    public void interfereTest(Promise promise) {
        Thread interfereThread = new Thread(new Runnable() {
            @Override
            public void run() {
                InterfereUtil interUtil = new InterfereUtil(mContext);
                // Because this Handler uses the main looper, handleMessage runs on the main thread
                // whatever thread InterfereUtil posts from.
                interUtil.interfereTest(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle bundle = msg.getData();
                        WritableMap params = Arguments.createMap();
                        // Only a successful run copies the channel, frequency, gateway, vendor,
                        // device, address, DNS and scan fields; a failed run sends isInterfereOk
                        // as true and nothing else.
                        if (bundle.getBoolean("SUCCESS")) {
                            params.putBoolean("isInterfereOk", bundle.getBoolean("isInterfereOk"));
                            params.putInt("channel", bundle.getInt("channel"));
                            params.putInt("bestChannel", bundle.getInt("bestChannel"));
                            params.putInt("frequency", bundle.getInt("frequency"));
                            params.putString("gateway", bundle.getString("gateway"));
                            params.putString("apOui", bundle.getString("apOui"));
                            params.putString("mobileMode", bundle.getString("mobileMode"));
                            params.putString("ip", bundle.getString("ip"));
                            params.putString("dnsIp", bundle.getString("dnsIp"));
                            params.putString("dnsIp2", bundle.getString("dnsIp2"));
                            params.putString("scanResult",bundle.getString("scanResult"));
                        }else{
                            params.putBoolean("isInterfereOk", true);
                        }
                        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                .emit("interfereTest", params);
                    }
                });
            }
        });
        interfereThread.start();
    }

    @ReactMethod
    public void scanWifiList(final String wifiName,Promise promise){
        Thread scanWifiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The scan result is serialised with toJSONString and sent as one string field, so
                // JavaScript parses it itself.
                JSON resultJsonObject = new YwlWifiScan(mContext).getWifiScanResult(wifiName);
                WritableMap params = Arguments.createMap();
                params.putString("scanResult",resultJsonObject.toJSONString());
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("scanWifiList", params);
            }
        });
        scanWifiThread.start();
    }

    @ReactMethod
    public void initOuiLook(){
        // The OUI map load starts only while the singleton reports it is still waiting to be
        // initialised; calls made after that do nothing.
        if(OUILookup.getInstance().isWait2BInited()){
            Thread checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    OUILookup.getInstance().initOuiMap(mContext);
                }
            });
            checkThread.start();
        }
    }

    @ReactMethod
    public void speedDelayTest(Promise promise) {
        Thread delayThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait up to 20 rounds of 500 ms while the server lookup is still initialising
                int waitRounds = 0;
                // At most 20 rounds of 500 ms, 10 s in all; after that the test goes on with
                // whatever server JSON is saved, even if initialisation has not finished.
                while(waitRounds < 20 && SpeedTestLookup2.getInstance().isIniting()){
                    try{
                        Thread.sleep(500);
                        waitRounds++;
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
                // Only the url of the first entry in the saved server array is used for the
                // latency test; a missing string or an empty array leaves url null.
                String jsonString = DefaultSaveData.readStringData(mContext,"SPEEDTEST_SERVER_JSON");
                String url = null;
                if(!TextUtils.isEmpty(jsonString)) {
                    JSONObject serverObj = JSONObject.parseObject(jsonString);
                    JSONArray speedTestList = serverObj.getJSONArray("server");
                    if(speedTestList!= null && speedTestList.size()>0){
                        url = speedTestList.getJSONObject(0).getString("url");
                    }
                }
                // With no url no latency test runs and no speedDelayTest event is emitted, so a
                // JavaScript listener receives nothing.
                if(!TextUtils.isEmpty(url)){
                    SpeedtestUtil.getInstance().latencyTest(url,false,new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            WritableMap params = Arguments.createMap();
                            // ISP details are fetched when the result arrives and sent on both
                            // success and failure, so publicIp and isp appear in every event.
                            Map<String,String> ispInfo = SpeedTestLookup2.getInstance().getIspInfo(mContext);
                            if (bundle.getBoolean("SUCCESS")) {
                                // MIN_PING arrives as a string and is parsed to an int, e.g. "23"
                                // becomes 23; a failed test sends -1 instead.
                                params.putInt("speedDelay", Integer.valueOf(bundle.getString("MIN_PING")));
                                params.putString("publicIp",ispInfo.get("ip"));
                                params.putString("isp",ispInfo.get("isp"));
                            }else{
                                params.putInt("speedDelay", -1);
                                params.putString("publicIp",ispInfo.get("ip"));
                                params.putString("isp",ispInfo.get("isp"));
                            }
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("speedDelayTest", params);
                        }
                    });
                }
            }
        });
        delayThread.start();
    }

    @ReactMethod
    public void init(final String defUrl, final Boolean isIntlVersion, Promise promise) {
        // The singleton is fetched lazily on the first call; later calls reuse the stored
        // reference.
        if(!inited){
            inited = true;
            stlookup = SpeedTestLookup2.getInstance();
        }
        // A new initialisation thread starts only while the lookup still reports it is waiting; a
        // null isIntlVersion from JavaScript is passed on as false.
        if(stlookup.isWait2BInited()){
            Thread initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    stlookup.init(mContext,defUrl,isIntlVersion==null?false:isIntlVersion);
                }
            });
            initThread.start();
        }
    }

    @ReactMethod
    public void speedTestStop() {
        // Asks the shared SpeedtestUtil singleton to end its current task; with no arguments it
        // acts on whichever test that singleton is running.
        SpeedtestUtil.getInstance().destroyTask();
    }

    @ReactMethod
    public void testDownload(final Integer time, Promise promise) {
        Thread downThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait up to 20 rounds of 500 ms while the server lookup is still initialising
                int waitRounds = 0;
                while(waitRounds < 20 && SpeedTestLookup2.getInstance().isIniting()){
                    try{
                        Thread.sleep(500);
                        waitRounds++;
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
                String url = null;
                String url1 = null;
                // Overwritten from the first server entry whenever a url is found.
                Integer threadsCount = 4;
                String jsonString = DefaultSaveData.readStringData(mContext,"SPEEDTEST_SERVER_JSON");
                if(!TextUtils.isEmpty(jsonString)) {
                    JSONObject serverObj = JSONObject.parseObject(jsonString);
                    JSONArray speedTestList = serverObj.getJSONArray("server");
                    // Only a list of exactly one or two servers is used: the first supplies url
                    // and thread count, and a second only adds url1. An empty list or three or
                    // more entries leave url null and lead to the FETCH_SERVER_FAIL event.
                    if(speedTestList != null){
                        if(speedTestList.size() == 1){
                            url = speedTestList.getJSONObject(0).getString("url");
                            // The thread field is stored as a string and parsed, e.g. "8" gives
                            // threadsCount 8 for the multithread test.
                            threadsCount = Integer.valueOf(speedTestList.getJSONObject(0).getString("thread"));
                        }else if(speedTestList.size()==2){
                            url = speedTestList.getJSONObject(0).getString("url");
                            threadsCount = Integer.valueOf(speedTestList.getJSONObject(0).getString("thread"));
                            url1 = speedTestList.getJSONObject(1).getString("url");
                        }
                    }
                }
                // Without a server, one failed event is sent with the same keys as TASK_ERROR, plus
                // errorCode FETCH_SERVER_FAIL. No url is included.
                if (!TextUtils.isEmpty(url)) {
                    // This first event carries only serverInfo, the raw saved JSON, and has no
                    // status key, so downloadProgress listeners must accept an event without one.
                    WritableMap params = Arguments.createMap();
                    params.putString("serverInfo",jsonString);
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("downloadProgress", params);
                    // The caller's time and the parsed threadsCount go straight to the util;
                    // progress then returns through the main-looper Handler below.
                    SpeedtestUtil.getInstance().downloadTestMultithread(url, url1, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            WritableMap params = Arguments.createMap();
                            // TASK_COMPLETED finishes with an average speed. TASK_CALLBACK is an
                            // interim speed. TASK_ERROR fails with ERROR_CODE and ERROR_MSG.
                            // TASK_CANCELLED is cancellation. Any other what value still emits an
                            // empty map.
                            switch (msg.what) {
                                case UploadTask3.TASK_COMPLETED:
                                    params.putString("status", "finished");
                                    params.putDouble("downloadAvg", bundle.getDouble("SPEED_AVG"));
                                    params.putString("url",bundle.getString("URL"));
                                    break;
                                case UploadTask3.TASK_CALLBACK:
                                    params.putString("status", "testing");
                                    params.putDouble("downloadTemp", bundle.getDouble("SPEED_TEMP"));
                                    params.putString("url",bundle.getString("URL"));
                                    break;
                                case UploadTask3.TASK_ERROR:
                                    params.putString("status", "failed");
                                    params.putDouble("downloadAvg", 0);
                                    params.putInt("times", -1);
                                    params.putString("errorCode", bundle.getString("ERROR_CODE"));
                                    params.putString("errorMsg", bundle.getString("ERROR_MSG"));
                                    params.putString("url",bundle.getString("URL"));
                                    break;
                                case UploadTask3.TASK_CANCELLED:
                                    params.putString("status", "canneled");
                                    params.putString("download", "0");
                                    break;
                                default:
                                    break;
                            }
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("downloadProgress", params);
                        }
                    }, time,threadsCount);
                } else {
                    WritableMap params = Arguments.createMap();
                    params.putString("status", "failed");
                    params.putDouble("downloadAvg", 0);
                    params.putInt("times", -1);
                    params.putString("errorCode", "FETCH_SERVER_FAIL");
                    params.putString("errorMsg", "fetch server fail");
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("downloadProgress", params);
                }
            }
        });
        downThread.start();
    }

    /**
     * Runs on the calling bridge thread instead of a new one, and tests the given url directly
     * without waiting on initialisation or reading the saved server list.
     */
    @ReactMethod
    public void testDownloadLocal(String url, Promise promise) {
        //初始化Handler进行相应
        Handler downloadHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                WritableMap params = Arguments.createMap();
                // Uses the same status values as testDownload, but an error carries no errorCode,
                // errorMsg or url, and every event goes out as downloadLocalProgress.
                switch (msg.what) {
                    case UploadTask3.TASK_COMPLETED:
                        params.putString("status", "finished");
                        params.putDouble("downloadAvg", bundle.getDouble("SPEED_AVG"));
                        break;
                    case UploadTask3.TASK_CALLBACK:
                        params.putString("status", "testing");
                        params.putDouble("downloadTemp", bundle.getDouble("SPEED_TEMP"));
                        break;
                    case UploadTask3.TASK_ERROR:
                        params.putString("status", "failed");
                        params.putDouble("downloadAvg", 0);
                        params.putInt("times", -1);
                        break;
                    case UploadTask3.TASK_CANCELLED:
                        params.putString("status", "canneled");
                        params.putString("download", "0");
                        break;
                    default:
                        break;
                }
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("downloadLocalProgress", params);
            }
        };
        // An event carrying only the url and no status is emitted before the test starts.
        WritableMap params = Arguments.createMap();
        params.putString("url", url);
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("downloadLocalProgress", params);
        SpeedtestUtil.getInstance().downloadTestLocal(url, downloadHandler, 5);
    }

    @ReactMethod
    public void testupLoad(final Integer time, Promise promise) {
        // Follows testDownload step by step, with the same wait, the same one-or-two-server
        // selection and the serverInfo event first. It calls uploadTestMultithread instead and
        // emits uploadProgress with uploadAvg and uploadTemp keys.
        Thread upThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // wait up to 20 rounds of 500 ms while the server lookup is still initialising
                int waitRounds = 0;
                while(waitRounds < 20 && SpeedTestLookup2.getInstance().isIniting()){
                    try{
                        Thread.sleep(500);
                        waitRounds++;
                    }catch(InterruptedException e){
                        e.printStackTrace();
                    }
                }
                String url = null;
                String url1 = null;
                Integer threadsCount= 4;
                String jsonString = DefaultSaveData.readStringData(mContext,"SPEEDTEST_SERVER_JSON");
                if(!TextUtils.isEmpty(jsonString)){
                    JSONObject serverObj = JSONObject.parseObject(jsonString);
                    JSONArray speedTestList = serverObj.getJSONArray("server");
                    if(speedTestList != null){
                        if(speedTestList.size() == 1){
                            url = speedTestList.getJSONObject(0).getString("url");
                            threadsCount = Integer.valueOf(speedTestList.getJSONObject(0).getString("thread"));
                        }else if(speedTestList.size()==2){
                            url = speedTestList.getJSONObject(0).getString("url");
                            threadsCount = Integer.valueOf(speedTestList.getJSONObject(0).getString("thread"));
                            url1 = speedTestList.getJSONObject(1).getString("url");
                        }
                    }
                }
                if(!TextUtils.isEmpty(url)){
                    WritableMap params = Arguments.createMap();
                    params.putString("serverInfo",jsonString);
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("uploadProgress", params);
                    SpeedtestUtil.getInstance().uploadTestMultithread(url, url1, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle bundle = msg.getData();
                            WritableMap params = Arguments.createMap();
                            switch (msg.what) {
                                case UploadTask3.TASK_COMPLETED:
                                    params.putString("status", "finished");
                                    params.putDouble("uploadAvg", bundle.getDouble("SPEED_AVG"));
                                    params.putString("url",bundle.getString("URL"));
                                    break;
                                case UploadTask3.TASK_CALLBACK:
                                    params.putString("status", "testing");
                                    params.putDouble("uploadTemp", bundle.getDouble("SPEED_TEMP"));
                                    params.putString("url",bundle.getString("URL"));
                                    break;
                                case UploadTask3.TASK_ERROR:
                                    params.putString("status", "failed");
                                    params.putDouble("uploadAvg", 0);
                                    params.putString("errorCode", bundle.getString("ERROR_CODE"));
                                    params.putString("errorMsg", bundle.getString("ERROR_MSG"));
                                    params.putString("url",bundle.getString("URL"));
                                    params.putInt("times", -1);
                                    break;
                                case UploadTask3.TASK_CANCELLED:
                                    params.putString("status", "canneled");
                                    params.putString("upload", "0");
                                    break;
                                default:
                                    break;
                            }
                            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("uploadProgress", params);
                        }
                    }, time,threadsCount);
                }else{
                    // With no usable server, one failed event with errorCode FETCH_SERVER_FAIL is
                    // sent, carrying the same keys as the download path.
                    WritableMap params = Arguments.createMap();
                    params.putString("status","failed");
                    params.putDouble("uploadAvg",0);
                    params.putInt("times",-1);
                    params.putString("errorCode","FETCH_SERVER_FAIL");
                    params.putString("errorMsg","fetch server fail");
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("uploadProgress", params);
                }
            }
        });
        upThread.start();
    }

    @ReactMethod
    public void getMobileMode(Callback callback){
        String deviceTypeName = DeviceName.getDeviceName();
        // DeviceName can return null here; the fallback string keeps the callback argument
        // non-null.
        if(deviceTypeName == null){
            deviceTypeName = "未知";
        }
        callback.invoke(deviceTypeName);
    }

    @ReactMethod
    public void getApOui(String ouiList, Callback callback){
        String result = "unknown";
        // result stays "unknown" unless Wi-Fi is enabled and the connection info reports both an
        // SSID and a BSSID.
        if(wifi!= null){
            if(wifi.isWifiEnabled()){
                if(wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getSSID() != null
                    && wifi.getConnectionInfo().getBSSID() != null){
                    String curMac = wifi.getConnectionInfo().getBSSID();
                    // A present but empty BSSID answers with an empty string instead of "unknown".
                    if(TextUtils.isEmpty(curMac)){
                        callback.invoke("");
                        return;
                    }

                    // ouiList is a JSON array of prefix strings such as "AA:BB:CC". The BSSID is
                    // upper-cased before comparing but the entries are not, so an entry matches
                    // only if it is written in upper case.
                    List<String> ouiLstParsed = JSON.parseArray(ouiList, String.class);
                    String ouiStr ="";
                    for(String oui: ouiLstParsed){
                        // The first pass compares the first eight characters of the BSSID with
                        // each entry exactly, e.g. "02:BB:CC" taken from "02:bb:cc:11:22:33"; a
                        // match answers with a fixed vendor label.
                        if((oui.equals(curMac.toUpperCase().substring(0,8)))){
                            ouiStr = "Sample Vendor Corp.";
                            break;
                        }
                    }
                    if(ouiStr.length()>0){
                        callback.invoke(ouiStr);
                        return;
                    }
                    for(String oui: ouiLstParsed){
                        // The second pass skips the first octet: characters 3 to 7 of the BSSID,
                        // "BB:CC" in the example above, are compared with each entry from index 3
                        // on, so an entry "AA:BB:CC" also matches.
                        if((oui.substring(3).equals(curMac.toUpperCase().substring(3,8)))){
                            ouiStr = "Sample Vendor Corp.";
                            break;
                        }
                    }
                    if(ouiStr.length()>0){
                        callback.invoke(ouiStr);
                        return;
                    }
                    // The shared OUILookup is consulted only when neither pass matched.
                    result = OUILookup.getInstance().ouiLookup(mContext,curMac,false);
                }
            }
        }
        callback.invoke(result);
    }

    @ReactMethod
    public void getDeviceOui(String mac,Callback callback){
        // Looks up the caller's mac directly, with no Wi-Fi checks and no list comparison.
        String result = OUILookup.getInstance().ouiLookup(mContext,mac,false);
        callback.invoke(result);
    }

    @ReactMethod
    public void getJgInfo(Callback callback){
        // Answers with the registration ID from MiPushClient, read through the application
        // context.
        String regid = MiPushClient.getRegId(mContext.getApplicationContext());
        callback.invoke(regid);
    }
}

/*
 * Exposes a React Native module that pings the Wi-Fi DNS server, the Wi-Fi gateway, or a
 * caller-given address. Each request builds a PingTestLite with a Handler on the main looper. That
 * Handler turns the result Bundle into a map and emits it under an event name chosen per request.
 * The DNS and gateway checks emit a failure event directly when Wi-Fi is off or has no SSID or
 * BSSID.
 */
package cn.com.prirarix.reyeehome;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.prirarix.reyeehome.speedtest.common.CommonUtil;
import cn.com.prirarix.reyeehome.speedtest.utils.PingTestLite;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.math.BigDecimal;

public class PingTestModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext mContext;

    public static final String NAME = "RCTPingTest";

    /**
     * Fetched again on every DNS or gateway request.
     */
    private WifiManager mWifiManager;

    public PingTestModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    /**
     * Reads the lowest byte first. For example, 0x0101A8C0 gives 192.168.1.1.
     */
    private String intToIp(int i) {
        return (i & 0xFF)+"." +
                (0xFF & (i >> 8)) + "." +
                (0xFF & (i >> 16)) + "." +
                (0xFF & (i >> 24));

    }

    @ReactMethod
    public void pingDnsTest(Promise promise) {
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Requires Wi-Fi to be enabled and the connection info to report both an SSID and a BSSID.
        // Otherwise the method emits a failure event instead of pinging.
        if (mWifiManager != null && mWifiManager.isWifiEnabled()  && mWifiManager.getConnectionInfo()!=null && mWifiManager.getConnectionInfo().getSSID() != null &&
                mWifiManager.getConnectionInfo().getBSSID() != null) {
            String ip = CommonUtil.intToIp(mWifiManager.getDhcpInfo().dns1);
            // Sends 5 packets of size 64 with an overtime of 2000.
            executePing("pingDnsTest", ip, 5, 64, 2000);
        } else {
            // The failure map has the same keys as a success map except address. It reports 100
            // for loss and -1 for delay so that JS can read the same fields either way.
            WritableMap params = Arguments.createMap();
            params.putBoolean("pingOk", false);
            params.putDouble("lossRate", 100);
            params.putDouble("delay", -1);
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit("pingDnsTest", params);
        }
    }

    @ReactMethod
    public void pingGatewayTest(Promise promise){
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager != null && mWifiManager.isWifiEnabled()  && mWifiManager.getConnectionInfo()!=null && mWifiManager.getConnectionInfo().getSSID() != null &&
                mWifiManager.getConnectionInfo().getBSSID() != null) {
            String ip = CommonUtil.intToIp(mWifiManager.getDhcpInfo().gateway);
            // The event name spells GateWay with a capital W, unlike the method name, and JS must
            // listen for this exact string.
            executePing("pingGateWayTest", ip, 5, 64, 2000);
        } else {
            WritableMap params = Arguments.createMap();
            params.putBoolean("pingOk", false);
            params.putDouble("lossRate", 100);
            params.putDouble("delay", -1);
            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                    emit("pingGateWayTest", params);
        }
    }

    @ReactMethod
    public void pingTest(String address, Integer packetCount, Integer packetSize, Integer overtime, Promise promise) {
        // The arguments pass through unchanged. The result arrives as the pingTestCallback event.
        executePing("pingTestCallback", address, packetCount, packetSize, overtime);
    }

    private void executePing(String eventName, String address, Integer packetCount, Integer packetSize, Integer overtime) {
        // Binding to the main looper makes handleMessage run on the main thread whichever thread
        // posts the message. Each request gets its own Handler, so each result goes to its own
        // event name.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle data = msg.getData();
                WritableMap params = Arguments.createMap();
                // A Bundle without SUCCESS reads as false, and JS then receives only pingOk false.
                if (data.getBoolean("SUCCESS")) {
                    BigDecimal b = new BigDecimal(data.getDouble("delay"));
                    // The value is rounded half-up to two decimals, so a delay of 23.456 is sent
                    // as 23.46.
                    double avgTime = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    params.putBoolean("pingOk", true);
                    params.putDouble("delay", avgTime);
                    BigDecimal loss = new BigDecimal(data.getDouble("loss"));
                    double lossRate = loss.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Loss is rounded to two decimals in the same way before it is sent as
                    // lossRate.
                    params.putDouble("lossRate", lossRate);
                    params.putString("address", data.getString("address"));
                } else {
                    params.putBoolean("pingOk", false);
                }
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit(eventName, params);
            }
        };
        PingTestLite pingTestLite = new PingTestLite(handler, address, packetCount, packetSize, overtime);
        pingTestLite.execute();
    }

    @Override
    public String getName() {
        // Must match the name that JS uses to look up this module.
        return NAME;
    }
}

/*
 * Performs a blocking Wi-Fi scan. It registers a receiver for the scan-results broadcast, starts a
 * scan and polls once a second for up to ten seconds until the receiver stores the list. The
 * filtered overload turns each result into a JSON node with band label, channel, channel width and
 * RSSI. onReceive is delivered on the main thread, so the wait only works when the call is made
 * off the main thread.
 */
package cn.com.prirarix.reyeehome.speedtest.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;

import cn.com.prirarix.reyeehome.speedtest.common.CommonUtil;
import cn.com.prirarix.reyeehome.speedtest.common.WifiUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class YwlWifiScan {

    private Context mContext;
    /**
     * Set on every call and read by the receiver when its broadcast arrives.
     */
    WifiManager wifiManager;

    public YwlWifiScan(Context context) {
        this.mContext = context;
    }

    public List<ScanResult> getWifiScanResult() {
        // A one-element array lets the anonymous receiver write the result back into this method.
        final List[] resultRef = new List[1];
        // Stays null if no broadcast arrives within the wait.
        resultRef[0] = null;
        wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        //判断是否成功
        final AtomicBoolean isScanSuccess = new AtomicBoolean(false);

        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            //注册广播之后才会触发BroadcastReceiver类中的onReceive方法
            mContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    resultRef[0] = CommonUtil.getScanResultList(mContext, wifiManager);
                    isScanSuccess.set(true);
                    // One broadcast answers this call: the receiver goes with it.
                    mContext.unregisterReceiver(this);
                }
            }, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            wifiManager.startScan();
            int retryCnt = 0;
            // Sleeps at most ten times for 1 s each. A broadcast that comes later still
            // unregisters the receiver but is no longer returned.
            while (!isScanSuccess.get()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                retryCnt++;
                if (retryCnt >= 10) {
                    break;
                }
            }

            // Returns what the receiver stored, or null if the wait ran out first.
            if (resultRef.length > 0) {
                return (List<ScanResult>) resultRef[0];
            }
        }
        return null;
    }

    private JSONObject getWifiNode(ScanResult scanResult) {
        JSONObject json = new JSONObject();
        json.put("bssid", scanResult.BSSID);
        json.put("ssid", scanResult.SSID);
        json.put("frequency", scanResult.frequency);
        // Any band code other than 1 is labelled "5G", so frequencies from 2500 to 5000 are
        // labelled "2.4G".
        json.put("type", WifiCheckUtil.getWifiFrequencyType(scanResult.frequency) == 1 ? "2.4G" : "5G");
        json.put("channel", WifiUtil.frequency2channel(scanResult.frequency));
        // channelWidth exists only from API 23, so older devices report 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            json.put("cw", scanResult.channelWidth);
        } else {
            json.put("cw", 0);
        }
        json.put("rssi", scanResult.level);
        return json;
    }

    public JSONArray getWifiScanResult(String targetSsid) {
        JSONArray jsonArray = new JSONArray();
        List<ScanResult> scanResults = getWifiScanResult();
        // A failed or timed-out scan gives an empty array, never null.
        if (scanResults == null) {
            return jsonArray;
        }
        for (ScanResult scanResult : scanResults) {
            // The target is trimmed only to test for blankness, and the SSID match below is exact
            // and untrimmed.
            if (targetSsid == null || targetSsid.trim().length() <= 0) {   //没指定ssid，取所有
                jsonArray.add(getWifiNode(scanResult));
            } else {
                if (scanResult.SSID.equals(targetSsid)) {
                    jsonArray.add(getWifiNode(scanResult));
                }
            }
        }
        return jsonArray;
    }
}

package cn.com.prirarix.reyeehome.speedtest.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.prirarix.reyeehome.speedtest.common.WifiCheckResult;
import cn.com.prirarix.reyeehome.speedtest.common.WifiCheckScanResult;
import cn.com.prirarix.reyeehome.speedtest.common.WifiUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks for other access points on or next to the channel of the connected one.
 */
public class InterfereUtil {

    private static final int[] CHANNELS_24G = {1, 6, 11};
    private static final int[] CHANNELS_5G = {36, 40, 44, 48, 149, 153, 157, 161, 165};

    private Context mContext;
    private WifiManager wifiManager;

    public InterfereUtil(Context context) {
        this.mContext = context;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Blocks while scanning, so call it off the main thread. Sends one message to handler; its
     * SUCCESS is false when Wi-Fi is off or not connected to an access point.
     */
    public void interfereTest(Handler handler) {
        Bundle bundle = new Bundle();
        WifiInfo wifiInfo = wifiManager.isWifiEnabled() ? wifiManager.getConnectionInfo() : null;
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getBSSID())) {
            bundle.putBoolean("SUCCESS", false);
        } else {
            WifiCheckResult wifiCheckResult = WifiCheckUtil.initWifiCheckResult(mContext, wifiManager);
            int frequency = wifiInfo.getFrequency();
            int channel = WifiUtil.frequency2channel(frequency);
            boolean is24G = WifiCheckUtil.getWifiFrequencyType(frequency) == 1;

            String scanJson = getScanJson();
            List<WifiCheckScanResult> others = new ArrayList<>();
            List<String> coChannels = new ArrayList<>();
            List<String> neighbours = new ArrayList<>();
            for (WifiCheckScanResult ap : WifiCheckUtil.getScanResultFromJsonString(scanJson)) {
                int apChannel = WifiUtil.frequency2channel(ap.getFrequency());
                if ((WifiCheckUtil.getWifiFrequencyType(ap.getFrequency()) == 1) != is24G
                        || WifiCheckUtil.isSameAp(mContext, wifiCheckResult.getBssid(), ap.BSSID, channel, apChannel)) {
                    continue;
                }
                others.add(ap);
                if (apChannel == channel) {
                    coChannels.add(ap.BSSID);
                } else if (overlaps(channel, ap, is24G)) {
                    neighbours.add(ap.BSSID);
                }
            }
            wifiCheckResult.setCoChannelList(TextUtils.join("-", coChannels));
            wifiCheckResult.setNeighbourList(TextUtils.join("-", neighbours));

            bundle.putBoolean("SUCCESS", true);
            bundle.putBoolean("isInterfereOk", WifiCheckUtil.isInterfereNotFound(wifiCheckResult));
            bundle.putInt("channel", channel);
            bundle.putInt("frequency", frequency);
            bundle.putInt("bestChannel", getBestChannel(channel, others, is24G));
            bundle.putString("gateway", wifiCheckResult.getGateway());
            bundle.putString("apOui", wifiCheckResult.getApOui());
            bundle.putString("mobileMode", wifiCheckResult.getMobileModel());
            bundle.putString("ip", wifiCheckResult.getIp());
            bundle.putString("dnsIp", wifiCheckResult.getDnsIp());
            bundle.putString("dnsIp2", wifiCheckResult.getDnsIp2());
            bundle.putString("scanResult", scanJson);
        }
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The scan as a JSON array with the keys WifiCheckUtil.getScanResultFromJsonString reads; a
     * failed scan gives "[]".
     */
    private String getScanJson() {
        JSONArray array = new JSONArray();
        List<ScanResult> scanResults = new YwlWifiScan(mContext).getWifiScanResult();
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                JSONObject json = new JSONObject();
                json.put("bssid", scanResult.BSSID);
                json.put("ssid", scanResult.SSID);
                json.put("frequency", scanResult.frequency);
                // channelWidth exists only from API 23; earlier versions report 0 (20 MHz).
                json.put("channWidth", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? scanResult.channelWidth : 0);
                json.put("level", scanResult.level);
                array.add(json);
            }
        }
        return array.toJSONString();
    }

    /**
     * 2.4 GHz channels lie 5 MHz apart and are 20 MHz wide, so channels up to 4 apart overlap. 5 GHz
     * channels of 20 MHz don't overlap: the next one (4 numbers away) counts only when the AP
     * there bonds wider than 20 MHz.
     */
    private static boolean overlaps(int channel, WifiCheckScanResult ap, boolean is24G) {
        int distance = Math.abs(WifiUtil.frequency2channel(ap.getFrequency()) - channel);
        if (is24G) {
            return distance <= 4;
        }
        return distance == 0 || (distance == 4 && ap.getChannelWidth() > 0);
    }

    /**
     * Of 1/6/11 (2.4 GHz) or the non-DFS 5 GHz channels, the one overlapped by the fewest other
     * APs; the own channel stays unless another has strictly fewer.
     */
    private static int getBestChannel(int channel, List<WifiCheckScanResult> others, boolean is24G) {
        int best = channel;
        int bestCount = countOverlapping(channel, others, is24G);
        for (int candidate : is24G ? CHANNELS_24G : CHANNELS_5G) {
            int count = countOverlapping(candidate, others, is24G);
            if (count < bestCount) {
                best = candidate;
                bestCount = count;
            }
        }
        return best;
    }

    private static int countOverlapping(int channel, List<WifiCheckScanResult> others, boolean is24G) {
        int count = 0;
        for (WifiCheckScanResult ap : others) {
            if (overlaps(channel, ap, is24G)) {
                count++;
            }
        }
        return count;
    }
}

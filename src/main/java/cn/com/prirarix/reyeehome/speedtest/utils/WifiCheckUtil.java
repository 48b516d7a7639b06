/*
 * Static helpers for a Wi-Fi check. They build a WifiCheckResult from the current connection and
 * DHCP data, decide whether two BSSIDs belong to one access point, check whether the neighbour and
 * co-channel lists are empty, parse scan results from JSON and sort frequencies into band codes.
 * getWifiFrequencyType is also used by the scan code to label networks as 2.4G or 5G.
 */
package cn.com.prirarix.reyeehome.speedtest.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import cn.com.prirarix.reyeehome.speedtest.common.CommonUtil;
import cn.com.prirarix.reyeehome.speedtest.common.OUILookup;
import cn.com.prirarix.reyeehome.speedtest.common.WifiCheckResult;
import cn.com.prirarix.reyeehome.speedtest.common.WifiCheckScanResult;
import cn.com.prirarix.reyeehome.speedtest.common.WifiUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jaredrummler.android.device.DeviceName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiCheckUtil {
    private static SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static WifiCheckResult initWifiCheckResult(Context context, WifiManager wifiManager) {

        WifiCheckResult wifiCheckResult = new WifiCheckResult();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        ssid = WifiUtil.removeDoubleQuotes(ssid);
        wifiCheckResult.setSsid(ssid);
        // DHCP integer addresses are turned into dotted text by CommonUtil.intToIp.
        wifiCheckResult.setIp(CommonUtil.intToIp(wifiManager.getDhcpInfo().ipAddress));
        wifiCheckResult.setBssid(wifiManager.getConnectionInfo().getBSSID());

        wifiCheckResult.setCheckTime(mSdf.format(new Date()));
        // Reads the BSSID back from the result, so it must come after setBssid.
        wifiCheckResult.setApOui(OUILookup.getInstance().ouiLookup(context, wifiCheckResult.getBssid(), false));
        wifiCheckResult.setMobileModel(DeviceName.getDeviceName());
        wifiCheckResult.setDnsIp(CommonUtil.intToIp(wifiManager.getDhcpInfo().dns1));
        // A dns2 of 0 means no secondary DNS, and DnsIp2 is then left unset.
        if (wifiManager.getDhcpInfo().dns2 != 0) {
            wifiCheckResult.setDnsIp2(CommonUtil.intToIp(wifiManager.getDhcpInfo().dns2));
        }
        wifiCheckResult.setGateway(CommonUtil.intToIp(wifiManager.getDhcpInfo().gateway));
        return wifiCheckResult;
    }

    /**
     * Returns false if either MAC is empty. Identical MACs match on any channel. For two
     * 17-character MACs, only characters 3 to 13 are compared, so "aa:bb:cc:dd:ee:ff" and
     * "11:bb:cc:dd:ee:22" share the key "bb:cc:dd:ee", and the channels must then be within 5 of
     * each other (source 36 accepts 31 to 41).
     */
    public static boolean isSameAp(Context context, String srcMac, String dstMac, int srcChan, int dstChan) {
        boolean isSame = false;
        if (TextUtils.isEmpty(srcMac)) {
            return false;
        }
        if (TextUtils.isEmpty(dstMac)) {
            return false;
        }

        //完整MAC时只比较中间部分，忽略首尾字节
        String srcKey = srcMac;
        String dstKey = dstMac;
        if (srcMac.length() == 17 && dstMac.length() == srcMac.length()) {
            srcKey = srcMac.substring(3, srcMac.length() - 3);
            dstKey = dstMac.substring(3, dstMac.length() - 3);
        }

        if (srcKey.equals(dstKey) && dstChan <= (srcChan + 5) && dstChan >= (srcChan - 5)) {
            isSame = true;
        }
        if (srcMac.equals(dstMac)) {
            isSame = true;
        }
        return isSame;
    }

    /**
     * 未扫描到邻频与同频
     */
    public static boolean isInterfereNotFound(WifiCheckResult wifiCheckResult) {
        boolean result = false;
        String neiList = wifiCheckResult.getNeighbourList();
        int neisLen = 0;
        if (!TextUtils.isEmpty(neiList)) {
            // Entries are '-'-separated. A string made only of dashes splits into zero entries and
            // counts as empty.
            neisLen = neiList.split("-").length;
        }

        String cochanList = wifiCheckResult.getCoChannelList();
        int cochanLen = 0;
        if (!TextUtils.isEmpty(cochanList)) {
            cochanLen = cochanList.split("-").length;
        }

        // Both lists must be empty to return true.
        if (neisLen == 0 && cochanLen == 0) {
            result = true;
        }

        return result;
    }

    public static List<WifiCheckScanResult> getScanResultFromJsonString(String jsonStr) {
        // Only bssid, frequency, channWidth and level are kept. getIntValue yields 0 for a missing
        // key.
        JSONArray array = JSON.parseArray(jsonStr);
        List<WifiCheckScanResult> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject object = array.getJSONObject(i);

            WifiCheckScanResult result = new WifiCheckScanResult();
            object.getString("ssid");
            result.BSSID = object.getString("bssid");
            result.setFrequency(object.getIntValue("frequency"));
            result.setChannelWidth(object.getIntValue("channWidth"));
            result.setLevel(object.getIntValue("level"));
            list.add(result);
        }
        return list;
    }

    /**
     * @return 1 为2.4G，2-4 为5G的各频段
     */

    public static int getWifiFrequencyType(int frequency) {
        // Anything not matched below stays 1, including the gap from 2500 to 5000. Examples: 2412
        // gives 1, 5180 gives 2, 5500 gives 3, 5745 gives 4.
        int result = 1;
        if (frequency < 2500) {
            result = 1;
        }
        if (frequency > 5000 && frequency <= 5320) {
            result = 2;
        } else if (frequency > 5320 && frequency < 5745) {
            result = 3;
        } else if (frequency >= 5745) {
            result = 4;
        }
        return result;
    }
}

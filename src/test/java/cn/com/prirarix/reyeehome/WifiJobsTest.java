/*
 * Drives the Wi-Fi features of the speed-test module (interfereTest, scanWifiList, getDeviceOui,
 * getApOui) against Robolectric's WifiManager shadow. connect() sets the connection info, DHCP
 * addresses and scan results together, and interfere() always adds the own AP with BSSID OWN on
 * the connected frequency, so each of its scans contains it. Module results come back as events
 * read with awaitEvent, counted from those already sent so that repeated calls in one test wait
 * for the new one. OUI lookups answer through a callback captured into a one-element array.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

public class WifiJobsTest extends AppTestBase {
    /**
     * BSSID of the AP the device is connected to in most tests.
     */
    private static final String OWN = "aa:bb:cc:11:22:33";
    private SpeedTestModule speed;
    private WifiManager wifi;

    @Before
    public void setUp() {
        start();
        speed = module("RCTSpeedTest");
        wifi = (WifiManager) reactContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Every AP shares the same security string and an RSSI of -50; a width of 0 is ScanResult's 20
     * MHz channel width.
     */
    private static ScanResult ap(String ssid, String bssid, int freq, int width) {
        ScanResult r = ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP]", -50, freq);
        r.channelWidth = width;
        return r;
    }

    /** Connected to bssid on freq, with that scan. */
    private void connect(String bssid, int freq, ScanResult... scan) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setFrequency(freq);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0201A8C0; // 192.168.1.2, low byte first
        dhcp.gateway = 0x0101A8C0;
        dhcp.dns1 = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setScanResults(Arrays.asList(scan));
    }

    private WritableMap interfere(int freq, ScanResult... others) throws InterruptedException {
        // Copies the other APs into an array one longer and puts the own AP in the last slot.
        ScanResult[] scan = Arrays.copyOf(others, others.length + 1);
        scan[others.length] = ap("HomeNet", OWN, freq, 0);
        connect(OWN, freq, scan);
        return callInterfere();
    }

    private WritableMap callInterfere() throws InterruptedException {
        // The next event's 1-based index, so that an older interfereTest event is not returned.
        int n = eventsNamed("interfereTest").size() + 1;
        speed.interfereTest(null);
        return awaitEvent("interfereTest", n, 15000);
    }

    @Test
    public void interfereTestReportsApsOnAndNextToOwnChannel() throws Exception {
        // 2437 MHz is channel 6, and 2427 MHz is channel 4.
        WritableMap map = interfere(2437, ap("Other", "10:00:00:00:00:01", 2437, 0),
                ap("Next", "10:00:00:00:00:02", 2427, 0));
        assertEquals(6, map.get("channel"));
        assertEquals(2437, map.get("frequency"));
        assertEquals("192.168.1.2", map.get("ip"));
        assertEquals("192.168.1.1", map.get("gateway"));
        assertEquals("192.168.1.1", map.get("dnsIp"));
        assertEquals(null, map.get("dnsIp2"));
        // APs on or near the own channel make the result not OK, and the suggested best channel
        // moves away from 6.
        assertEquals(false, map.get("isInterfereOk"));
        assertNotEquals(6, map.get("bestChannel"));
        // The scan list holds all three APs, the own one included.
        assertEquals(3, JSON.parseArray((String) map.get("scanResult")).size());

        // With only the own AP in range, the result is OK and the best channel stays 6.
        map = interfere(2437);
        assertEquals(true, map.get("isInterfereOk"));
        assertEquals(6, map.get("bestChannel"));

        wifi.setWifiEnabled(false);
        map = callInterfere();
        // With Wi-Fi off, the event holds nothing but isInterfereOk, set to true.
        assertEquals(1, map.size());
        assertEquals(true, map.get("isInterfereOk"));
    }

    @Test
    public void on24GhzChannelsUpToFourApartOverlap() throws Exception {
        // 2457 MHz is channel 10, four from 6, so it overlaps; 2462 MHz is channel 11, five away,
        // so it does not.
        assertEquals(false, interfere(2437, ap("Near", "10:00:00:00:00:03", 2457, 0)).get("isInterfereOk"));
        WritableMap far = interfere(2437, ap("Far", "10:00:00:00:00:04", 2462, 0));
        assertEquals(true, far.get("isInterfereOk"));
        assertEquals(6, far.get("bestChannel"));
        // the own AP's other radio (first and last byte differ) is left out as well
        assertEquals(true, interfere(2437, ap("HomeNet", "ab:bb:cc:11:22:34", 2432, 0)).get("isInterfereOk"));
    }

    @Test
    public void fiveGhzKeptApartAndOnlyBondedNextChannelOverlaps() throws Exception {
        // 5035 MHz is 5 GHz channel 7, next to 2.4 GHz channel 6 by number only
        assertEquals(true, interfere(2437, ap("J", "10:00:00:00:00:05", 5035, 0)).get("isInterfereOk"));
        // 5200 MHz is channel 40, four above 36; at 20 MHz it does not overlap.
        assertEquals(true, interfere(5180, ap("N20", "10:00:00:00:00:06", 5200, 0)).get("isInterfereOk"));
        // At 40 MHz the AP on channel 40 overlaps 36, and the best channel becomes 48.
        WritableMap map = interfere(5180, ap("N40", "10:00:00:00:00:07", 5200, ScanResult.CHANNEL_WIDTH_40MHZ));
        assertEquals(36, map.get("channel"));
        assertEquals(false, map.get("isInterfereOk"));
        assertEquals(48, map.get("bestChannel"));
    }

    @Test
    public void scanWifiListKeepsOnlyTheNamedSsid() throws Exception {
        // Two HomeNet APs, on 2.4 GHz and on 5 GHz with width 1, plus one AP of another SSID.
        connect(OWN, 2437, ap("HomeNet", OWN, 2437, 0), ap("HomeNet", "ab:bb:cc:11:22:34", 5180, 1),
                ap("Other", "10:00:00:00:00:01", 2412, 0));
        speed.scanWifiList("HomeNet", null);
        JSONArray list = JSON.parseArray((String) awaitEvent("scanWifiList", 15000).get("scanResult"));
        assertEquals(2, list.size());
        // The 5 GHz HomeNet entry is second in the list.
        JSONObject five = list.getJSONObject(1);
        assertEquals("ab:bb:cc:11:22:34", five.getString("bssid"));
        assertEquals("HomeNet", five.getString("ssid"));
        assertEquals(5180, five.getIntValue("frequency"));
        assertEquals("5G", five.getString("type"));
        assertEquals(36, five.getIntValue("channel"));
        assertEquals(1, five.getIntValue("cw"));
        assertEquals(-50, five.getIntValue("rssi"));

        // An empty SSID keeps all three APs.
        speed.scanWifiList("", null);
        assertEquals(3, JSON.parseArray((String) awaitEvent("scanWifiList", 2, 15000).get("scanResult")).size());
        // each scan's receiver went with its answer
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        }

        wifi.setWifiEnabled(false);
        speed.scanWifiList("HomeNet", null);
        // With Wi-Fi off, the answer is an empty JSON array string.
        assertEquals("[]", awaitEvent("scanWifiList", 3, 15000).get("scanResult"));
    }

    /**
     * OUILookup is a process-wide singleton that no app call resets, so the check before
     * initOuiLook comes first here and holds only if no earlier test in this JVM called it.
     */
    @Test
    public void ouiLookupsAnswerAfterInitOuiLook() throws Exception {
        assertEquals("", oui("b8:27:eb:12:34:56"));
        speed.initOuiLook();
        long end = System.currentTimeMillis() + 5000;
        // initOuiLook loads in the background, so this polls up to 5 s for the lookup to answer.
        while (!"Raspberry Pi Foundation".equals(oui("b8:27:eb:12:34:56")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("Raspberry Pi Foundation", oui("b8:27:eb:12:34:56"));
        // A prefix not in the table answers "", not null.
        assertEquals("", oui("12:34:56:78:9a:bc"));

        connect(OWN, 2437);
        // The answer depends on the connected BSSID and the JSON list of prefixes passed in; with
        // Wi-Fi off it is "unknown".
        assertEquals("Sample Vendor Corp.", apOui("[\"AA:BB:CC\"]"));
        connect("b8:27:eb:01:02:03", 2437);
        assertEquals("Raspberry Pi Foundation", apOui("[\"11:22:33\"]"));
        wifi.setWifiEnabled(false);
        assertEquals("unknown", apOui("[\"AA:BB:CC\"]"));
    }

    private String oui(String mac) {
        // The value is read right after the call, so the module must answer before getDeviceOui
        // returns.
        Object[] got = new Object[1];
        speed.getDeviceOui(mac, args -> got[0] = args[0]);
        return (String) got[0];
    }

    private String apOui(String list) {
        Object[] got = new Object[1];
        speed.getApOui(list, args -> got[0] = args[0]);
        return (String) got[0];
    }
}

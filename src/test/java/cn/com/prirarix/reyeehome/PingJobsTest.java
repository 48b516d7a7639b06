package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.prirarix.reyeehome.speedtest.common.PingResult;
import cn.com.prirarix.reyeehome.speedtest.utils.Ping;

import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

public class PingJobsTest extends AppTestBase {

    /**
     * Event name the detect module emits, read by several calls below.
     */
    private static final String DETECT = "detectNetworkCallBack";

    @Test
    public void pingTestReportsLoopbackAndUnknownHost() throws Exception {
        start();
        PingTestModule ping = module("RCTPingTest");
        ping.pingTest("127.0.0.1", 3, 56, 1000, null);
        WritableMap ok = awaitEvent("pingTestCallback", 15000);
        assertEquals(true, ok.get("pingOk"));
        double delay = (Double) ok.get("delay");
        // The delay may carry at most two decimals: 0.0456 gives Math.round(4.56) = 5, so 0.05,
        // which is not equal and fails, while 0.05 itself passes.
        assertTrue(delay >= 0 && delay == Math.round(delay * 100) / 100.0);
        assertEquals(0.0, ok.get("lossRate"));
        assertEquals("127.0.0.1", ok.get("address"));

        ping.pingTest("nohost.invalid", 2, 56, 1000, null);
        // Waits for the second pingTestCallback event, since the loopback result is still the
        // first one in the list.
        WritableMap lost = awaitEvent("pingTestCallback", 2, 15000);
        // An unreachable host is reported as delay -1 and 100 percent loss, not as a missing
        // event.
        assertEquals(-1.0, lost.get("delay"));
        assertEquals(100.0, lost.get("lossRate"));
    }

    @Test
    public void dnsAndGatewayPingFollowWifi() throws Exception {
        start();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.dns1 = 0x0100007F;
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        wifi.setWifiEnabled(true);
        PingTestModule ping = module("RCTPingTest");
        ping.pingDnsTest(null);
        ping.pingGatewayTest(null);
        // Both calls were made before any wait, so each name is awaited on its own, whichever
        // finishes first.
        for (String name : new String[]{"pingDnsTest", "pingGateWayTest"}) {
            WritableMap ok = awaitEvent(name, 20000);
            assertEquals(true, ok.get("pingOk"));
            assertEquals(0.0, ok.get("lossRate"));
        }

        wifi.setWifiEnabled(false);
        ping.pingDnsTest(null);
        ping.pingGatewayTest(null);
        for (String name : new String[]{"pingDnsTest", "pingGateWayTest"}) {
            // get(1) is the second event of each name, the one sent after Wi-Fi was switched off.
            WritableMap off = eventsNamed(name).get(1);
            assertEquals(false, off.get("pingOk"));
            assertEquals(100.0, off.get("lossRate"));
            assertEquals(-1.0, off.get("delay"));
        }
    }

    /** The unknown host's loop sends only false, the loopback one only true; the second call ends the first loop. */
    @Test
    public void detectNetworkReportsEachPeriod() throws Exception {
        start();
        DetectNetworkConnectModule detect = module("RCTDetectNetworkConnect");
        // The first loop targets a host that never resolves, so its first event must be false.
        detect.detectNetwork("nohost.invalid", 500, 2, 1000, null);
        assertEquals(false, awaitEvent(DETECT, 5000).get("isConnetInterNet"));

        // Comma-separated host list; by the test's doc comment this call ends the first loop.
        detect.detectNetwork("127.0.0.1,localhost", 1000, 2, 1000, null);
        int trues = 0;
        // Reads events from index 2 on, past the first false; n < 40 caps the scan so that a
        // missing true fails on the count instead of looping on.
        for (int n = 2; trues < 2 && n < 40; n++) {
            if (Boolean.TRUE.equals(awaitEvent(DETECT, n, 6000).get("isConnetInterNet"))) {
                trues++;
            }
        }
        assertEquals(2, trues);
        // once the loopback loop answers, the first loop sends no more
        List<WritableMap> got = eventsNamed(DETECT);
        // Finds the first true event; every event from there on must be true, so no late false
        // from the first loop may follow it.
        int first = 0;
        while (!Boolean.TRUE.equals(got.get(first).get("isConnetInterNet"))) {
            first++;
        }
        for (WritableMap event : got.subList(first, got.size())) {
            assertEquals(true, event.get("isConnetInterNet"));
        }
    }

    @Test
    public void pingReadsSummaryOrGivesNull() {
        // Direct call with no React context; an unresolvable host yields null instead of a
        // PingResult.
        PingResult result = new Ping().pingTest("127.0.0.1", 2, 1000, 56);
        assertEquals(0f, result.getLoss(), 0);
        assertEquals(2, (int) result.getReceive());
        // The reported delay must lie between the minimum and maximum round-trip times.
        assertTrue(result.getPingMin() <= result.getDelay()
                && result.getDelay() <= result.getPingMax());
        assertNull(new Ping().pingTest("nohost.invalid", 2, 1000, 56));
    }
}

/*
 * Drives the app from a script. run installs a JS receiver that prints each event and launches
 * MainActivity from system properties. It then reads the script a line at a time and sends each
 * line's first word to a native module call, a timed wait, a new intent, lifecycle steps, a Wi-Fi
 * state, or the house map view and its touches. After every line it idles the main looper. The
 * controller and houseMap fields carry state between lines, so a "touch" line needs an earlier
 * "housemap" line.
 */
package cn.com.prirarix.reyeehome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The example: plays the JS app against the native side under Robolectric. It launches
 * MainActivity with -Dexample.data (the intent's data) and -Dexample.extras (a JSON object of
 * extras), then runs the lines of the script file -Dexample.script (see README), printing every
 * event the native side sends to JS as "event NAME JSON".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DecodingImagesShadow.class)
public class ExampleRunner {
    /**
     * Set once at launch; call and newIntent reach the live activity and its React context through
     * it.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Replaced by each "housemap" line; "touch" lines act on the latest one.
     */
    private HouseMapExampleHost houseMap;

    @Test
    public void run() throws Exception {
        // For receiveEvent the view tag comes first, so the event name sits at index 1; for emit
        // it sits at index 0.
        ReactContext.setJSReceiver((module, method, args) -> {
            int at = method.equals("receiveEvent") ? 1 : 0;
            System.out.println("event " + args[at] + " " + JSON.toJSONString(args[at + 1]));
        });
        controller = Robolectric.buildActivity(MainActivity.class,
                intent(System.getProperty("example.data", ""), System.getProperty("example.extras", "{}"))).setup();
        String script = System.getProperty("example.script");
        // With no script property, only the launch and the final idle run.
        List<String> lines = script == null ? new ArrayList<>() : Files.readAllLines(Paths.get(script));
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits only into the command word and the rest, so the rest may hold JSON with
            // spaces.
            String[] words = line.split("\\s+", 2);
            String rest = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "call": {
                    // "call MODULE METHOD [json-args]": the third part is kept whole, and a
                    // missing one becomes an empty array.
                    String[] parts = rest.split("\\s+", 3);
                    call(parts[0], parts[1], JSON.parseArray(parts.length > 2 ? parts[2] : "[]"));
                    break;
                }
                case "wait":
                    // Seconds to ms, for example "wait 1.5" idles 1500 ms.
                    idle((long) (Double.parseDouble(rest) * 1000));
                    break;
                case "newIntent":
                    controller.newIntent(intent(rest, "{}"));
                    break;
                case "pause":
                    // Pause then stop, and restart then resume, as when the app goes to the
                    // background and comes back.
                    controller.pause().stop();
                    break;
                case "resume":
                    controller.restart().resume();
                    break;
                case "wifi":
                    wifi(JSON.parseObject(rest));
                    break;
                case "housemap": {
                    // housemap WIDTH HEIGHT PNG-PATH {props}
                    String[] parts = rest.split("\\s+", 4);
                    houseMap = new HouseMapExampleHost(controller.get().getReactInstanceManager().getCurrentReactContext());
                    // Order in the line is WIDTH HEIGHT PNG-PATH {props}, but show takes the props
                    // first.
                    houseMap.show(JSON.parseObject(parts[3]), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), parts[2]);
                    break;
                }
                case "touch": {
                    String[] parts = rest.split("\\s+");
                    // "touch ACTION X Y", with coordinates in px inside the view.
                    houseMap.touch(parts[0], Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
                    break;
                }
                default:
                    System.out.println("unknown line: " + line);
            }
            // Even idle(0) runs one 50 ms pass, so work posted by the line gets a chance to run.
            idle(0);
        }
        // Lets late worker results print before the receiver is removed.
        idle(500);
        ReactContext.setJSReceiver(null);
    }

    /**
     * An empty data string leaves the intent without data.
     */
    private static Intent intent(String data, String extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (!data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        for (Map.Entry<String, Object> extra : JSON.parseObject(extras).entrySet()) {
            // Booleans stay booleans and every other value becomes a string, so {"n":1} puts the
            // extra "n" as "1".
            if (extra.getValue() instanceof Boolean) {
                intent.putExtra(extra.getKey(), (Boolean) extra.getValue());
            } else {
                intent.putExtra(extra.getKey(), String.valueOf(extra.getValue()));
            }
        }
        return intent;
    }

    /** Runs the main looper for that long while the workers go on. */
    private static void idle(long ms) throws InterruptedException {
        // The loop body runs at least once. Each pass advances the looper clock 50 ms and also
        // sleeps 50 ms of real time, so background threads progress alongside it.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private void call(String moduleName, String methodName, JSONArray args) throws Exception {
        NativeModule module = controller.get().getReactInstanceManager().getCurrentReactContext().getNativeModule(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getAnnotation(ReactMethod.class) == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // Counts only script arguments, so a method (String, Callback) called with ["x"] gets
            // "x" and then a printing callback.
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Callback.class) {
                    values[i] = (Callback) results -> System.out.println("callback " + methodName + " " + JSON.toJSONString(results));
                } else if (types[i] == Promise.class) {
                    values[i] = new Promise() {
                        public void resolve(Object value) {
                            System.out.println("promise " + methodName + " resolve " + JSON.toJSONString(value));
                        }

                        public void reject(String code, String message) {
                            System.out.println("promise " + methodName + " reject " + code + " " + message);
                        }
                    };
                } else {
                    // fastjson converts the JSON value to the parameter's type, for example a JSON
                    // number to int or double.
                    values[i] = TypeUtils.cast(args.get(next++), types[i], null);
                }
            }
            // An exception thrown by the method arrives wrapped in InvocationTargetException and
            // ends run.
            method.invoke(module, values);
            return;
        }
        System.out.println("no method " + moduleName + "." + methodName);
    }

    /** The device's Wi-Fi as Robolectric's shadows hold it; only loopback addresses are used. */
    private static void wifi(JSONObject state) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A missing "enabled" reads as false.
        boolean enabled = state.getBooleanValue("enabled");
        wifiManager.setWifiEnabled(enabled);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // When disabled, the connection info stays blank, with no SSID, BSSID or frequency.
        if (enabled) {
            shadowOf(info).setSSID(state.getString("ssid"));
            shadowOf(info).setBSSID(state.getString("bssid"));
            shadowOf(info).setFrequency(state.getIntValue("frequency"));
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // Missing addresses become 0 through ipToInt.
        dhcp.ipAddress = ipToInt(state.getString("ip"));
        dhcp.dns1 = ipToInt(state.getString("dns1"));
        dhcp.dns2 = ipToInt(state.getString("dns2"));
        dhcp.gateway = ipToInt(state.getString("gateway"));
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<>();
        JSONArray entries = state.getJSONArray("scan");
        // A missing "scan" array gives an empty scan result list.
        for (int i = 0; entries != null && i < entries.size(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            ScanResult result = ShadowScanResult.newInstance(entry.getString("ssid"), entry.getString("bssid"), "",
                    entry.getIntValue("level"), entry.getIntValue("frequency"));
            result.channelWidth = entry.getIntValue("channelWidth");
            scan.add(result);
        }
        shadowOf(wifiManager).setScanResults(scan);
        if (enabled) {
            // Wi-Fi is up: the network requests made so far are answered, as Android does.
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only when Wi-Fi is enabled, every network callback registered so far gets
            // onAvailable for one network with id 1; disabling sends none.
            Network network = ShadowNetwork.newInstance(1);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onAvailable(network);
            }
        }
    }

    /** Loopback dotted text to the DHCP int, low byte first; 0 for none. */
    private static int ipToInt(String ip) {
        // Callers pass missing JSON fields as null, which maps to 0.
        if (ip == null) {
            return 0;
        }
        if (!ip.startsWith("127.")) {
            throw new IllegalArgumentException("only loopback addresses here: " + ip);
        }
        String[] bytes = ip.split("\\.");
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | Integer.parseInt(bytes[i]);
        }
        return value;
    }
}

/*
 * Covers SystemModule and helpers from speedtest.common and HttpTool. Module tests go through
 * AppTestBase (start(), module(), controller) and Robolectric shadows of the application,
 * ActivityManager and ConnectivityManager, with image decoding routed through DecodingImagesShadow
 * by the class's Config. Every callback handed to the module comes from keep(), which appends each
 * call's first argument to answers, so answers keeps the order of the calls. The HTTP helpers are
 * checked against a JDK HttpServer on a free loopback port.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;

import cn.com.prirarix.reyeehome.speedtest.common.CommonUtil;
import cn.com.prirarix.reyeehome.speedtest.common.ProjectUtil;
import cn.com.prirarix.reyeehome.speedtest.common.WifiUtil;
import cn.com.prirarix.reyeehome.utils.HttpTool;

import com.facebook.react.bridge.Callback;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Config(shadows = DecodingImagesShadow.class)
public class SystemJobsTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so answers never mixes results of different tests.
     */
    private final List<Object> answers = new ArrayList<>();

    /**
     * Used for both the success and the error callback, so answers merges the two in call order.
     */
    private Callback keep() {
        return args -> answers.add(args[0]);
    }

    @Test
    public void dismissWifiBringsTheAppBackAndPauseDoesOnlyWhenAsked() {
        start();
        SystemModule system = module("SystemModule");
        system.dismissWifi();
        // dismissWifi must start MainActivity as a new task.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setAppTasks(Collections.singletonList(task));
        // With the flag unset, pausing leaves the task where it is; after setDismissWifi(true),
        // the next pause brings the app's task to the front.
        controller.pause();
        assertFalse(shadowOf(task).hasMovedToFront());
        // Resumed first so that the second pause is a full pause again.
        controller.resume();
        system.setDismissWifi(true);
        controller.pause();
        assertTrue(shadowOf(task).hasMovedToFront());
    }

    @Test
    public void setNetWorkWifiBindsTheProcessOnceWifiIsAvailableAndUnbinds() {
        start();
        SystemModule system = module("SystemModule");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        system.setNetWorkWifi(true);
        // a second call replaces the first request
        system.setNetWorkWifi(true);
        // After two calls, only one network callback is registered.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        Network wifi = ShadowNetwork.newInstance(5);
        // Wi-Fi becoming available is simulated by calling each registered callback directly with
        // a network of any id.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }
        assertEquals(wifi, cm.getBoundNetworkForProcess());
        // false unregisters the callback and clears the process binding.
        system.setNetWorkWifi(false);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        assertNull(cm.getBoundNetworkForProcess());
    }

    @Test
    public void checkWhitePixMeasuresTheLargestColour() throws Exception {
        start();
        // A 10x10 image whose top two rows are black, so white covers 80 of the 100 pixels.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 10; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(x, 1, Color.BLACK);
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SystemModule system = module("SystemModule");
        // A white share of 0.8 meets the 0.5 threshold, giving true, but not 0.9, giving false; a
        // missing file answers "bitmap is null!".
        system.checkWhitePix(Uri.fromFile(png).toString(), 0.5, keep(), keep());
        system.checkWhitePix(Uri.fromFile(png).toString(), 0.9, keep(), keep());
        system.checkWhitePix(Uri.fromFile(new File(png + ".none")).toString(), 0.5, keep(), keep());
        assertEquals(Arrays.<Object>asList(true, false, "bitmap is null!"), answers);
    }

    @Test
    public void sortIntBySpecifyInvertPutsTheLargestFirst() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int level : new int[]{-70, -40, -90}) {
            Map<String, Object> row = new HashMap<>();
            row.put("level", level);
            rows.add(row);
        }
        Collections.sort(rows, new ProjectUtil.SortIntBySpecifyInvert("level"));
        // Descending by the "level" key: -40 > -70 > -90.
        assertEquals(Arrays.asList(-40, -70, -90), Arrays.asList(rows.get(0).get("level"), rows.get(1).get("level"), rows.get(2).get("level")));
    }

    @Test
    public void addressesAndChannelsConvert() {
        // The lowest byte is read first: 0x7F gives 127, then 0, 0 and 1.
        assertEquals("127.0.0.1", CommonUtil.intToIp(0x0100007F));
        assertEquals("HomeNet", WifiUtil.removeDoubleQuotes("\"HomeNet\""));
        // 2.4 GHz channels follow (f - 2407) / 5 (2437 gives 6, 2472 gives 13), except 2484, which
        // is 14; 5 GHz channels follow (f - 5000) / 5 (5180 gives 36, 5825 gives 165).
        int[][] channels = {{2412, 1}, {2437, 6}, {2472, 13}, {2484, 14}, {5180, 36}, {5745, 149}, {5825, 165}};
        for (int[] pair : channels) {
            assertEquals(pair[1], WifiUtil.frequency2channel(pair[0]));
        }
    }

    @Test
    public void httpAnswersOnlyOn200AndDownloadKeepsTheOldFileOtherwise() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "new" with 200 on /ok and "gone" with 404 on any other path.
        server.createContext("/", exchange -> {
            boolean ok = exchange.getRequestURI().getPath().equals("/ok");
            byte[] body = (ok ? "new" : "gone").getBytes();
            exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            assertEquals("new", HttpTool.get(base + "/ok"));
            // A non-200 answer gives null, and its body is ignored.
            assertNull(HttpTool.get(base + "/missing"));
            File file = File.createTempFile("servers", ".xml");
            Files.write(file.toPath(), "old".getBytes());
            // A 404 must leave the file's "old" content, not write "gone" over it.
            CommonUtil.downloadfile(base + "/missing", file.getPath());
            assertEquals("old", new String(Files.readAllBytes(file.toPath())));
            CommonUtil.downloadfile(base + "/ok", file.getPath());
            assertEquals("new", new String(Files.readAllBytes(file.toPath())));
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Runs the speed-test module and its worker classes against SpeedTestServer, a local HTTP stub
 * started once per class on a free port. Most tests first call init with the stub's server list,
 * which makes SpeedTestLookup2 fetch the list and save the chosen server as JSON under
 * SPEEDTEST_SERVER_JSON. Download and upload tests then read progress events until one ends the
 * run. Lower-level tests reach into UploadThread, TempUpload and UploadTask3 by reflection to
 * check the time windows behind the upload speed, and the last test watches Handler messages to
 * see that a failed task stops its worker threads. SpeedTestLookup2 is a singleton, so one test
 * clears its instance field to start from nothing.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.prirarix.reyeehome.speedtest.common.DownloadTask5;
import cn.com.prirarix.reyeehome.speedtest.common.DownloadThread;
import cn.com.prirarix.reyeehome.speedtest.common.SpeedTestLookup2;
import cn.com.prirarix.reyeehome.speedtest.common.TempUpload;
import cn.com.prirarix.reyeehome.speedtest.common.UploadTask3;
import cn.com.prirarix.reyeehome.speedtest.common.UploadThread;
import cn.com.prirarix.reyeehome.speedtest.datakeep.DefaultSaveData;
import cn.com.prirarix.reyeehome.utils.HttpTool;
import speedtest.stub.SpeedTestServer;

public class SpeedTestJobsTest extends AppTestBase {
    /**
     * Shared by every test in the class; port 0 lets the system pick a free port, and base is
     * built from getPort after start.
     */
    private static SpeedTestServer server;
    private static String base;
    /**
     * The stub's upload URL, which the saved server entry carries as its url and which the worker
     * tests use directly.
     */
    private static String upload;
    /**
     * Fetched again before each test because start() builds a new app.
     */
    private SpeedTestModule speed;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SpeedTestServer(0);
        server.start();
        base = "http://127.0.0.1:" + server.getPort();
        upload = base + "/speedtest/upload.php";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        start();
        speed = module("RCTSpeedTest");
    }

    private String saved() {
        return DefaultSaveData.readStringData(reactContext(), "SPEEDTEST_SERVER_JSON");
    }

    /** init as JS calls it, then waits until the lookup has saved its choice and ended. */
    private String init(String defUrl) throws InterruptedException {
        // Null callback: the result is read back from the saved data instead.
        speed.init(defUrl, false, null);
        long end = System.currentTimeMillis() + 15000;
        // Waits until a choice is saved and the lookup no longer reports itself initing; after 15
        // s it gives up and returns whatever is saved, possibly null.
        while ((saved() == null || SpeedTestLookup2.getInstance().isIniting()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return saved();
    }

    private String initStub() throws InterruptedException {
        return init(base + SpeedTestServer.LIST_PATH);
    }

    /** The events of that name up to the first one that ends a test. */
    private List<WritableMap> untilEnd(String name) throws InterruptedException {
        // n is 1-based and grows by one event at a time; "canneled" is spelled as the module sends
        // it. A run that never ends relies on awaitEvent's 15 s limit.
        for (int n = 1; ; n++) {
            Object status = awaitEvent(name, n, 15000).get("status");
            if (Arrays.asList("finished", "failed", "canneled").contains(status)) {
                return eventsNamed(name).subList(0, n);
            }
        }
    }

    private static double number(WritableMap event, String key) {
        return ((Number) event.get(key)).doubleValue();
    }

    /** serverInfo first, then testing events with a speed and the url, last finished with an average. */
    private void assertServerSpeedsAverage(List<WritableMap> got, String temp, String avg, String url) {
        // The first event carries the same serverInfo string that init saved.
        assertEquals(saved(), got.get(0).get("serverInfo"));
        // At least serverInfo, one testing event and the closing event.
        assertTrue(got.size() > 2);
        for (WritableMap e : got.subList(1, got.size() - 1)) {
            assertEquals("testing", e.get("status"));
            assertTrue(e + "", number(e, temp) > 0);
            assertTrue(e + "", ((String) e.get("url")).startsWith(url));
        }
        WritableMap last = got.get(got.size() - 1);
        assertEquals("finished", last.get("status"));
        assertTrue(last + "", number(last, avg) > 0);
    }

    @Test
    public void initSavesTheListsDefaultEntryWithFourThreads() throws Exception {
        JSONArray servers = JSON.parseObject(initStub()).getJSONArray("server");
        assertEquals(1, servers.size());
        JSONObject chosen = servers.getJSONObject(0);
        // the stub's list has a spare entry first: the one marked isDefault is taken
        assertEquals("2", chosen.getString("id"));
        assertEquals(upload, chosen.getString("url"));
        // The thread count is saved as the string "4".
        assertEquals("4", chosen.getString("thread"));
    }

    @Test
    public void withoutAServerBothTestsFailWithFetchServerFail() throws Exception {
        // Called before any init, so upload has no server to use.
        speed.testupLoad(2, null);
        WritableMap beforeInit = awaitEvent("uploadProgress", 5000);
        // A new app process: the lookup keeps the last list it fetched for the life of the process.
        Field instance = SpeedTestLookup2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An unresolvable list URL leaves "{}" saved, not null.
        assertEquals("{}", init("http://speedtest.invalid/servers.json"));
        speed.testDownload(2, null);
        WritableMap afterEmpty = awaitEvent("downloadProgress", 5000);
        for (WritableMap failed : Arrays.asList(beforeInit, afterEmpty)) {
            assertEquals("failed", failed.get("status"));
            assertEquals("FETCH_SERVER_FAIL", failed.get("errorCode"));
        }
        // Each failed call sends exactly one event, with no serverInfo or testing events before
        // it.
        assertEquals(1, eventsNamed("uploadProgress").size());
        assertEquals(1, eventsNamed("downloadProgress").size());
    }

    @Test
    public void testDownloadReportsServerSpeedsAndAverage() throws Exception {
        initStub();
        speed.testDownload(2, null);
        assertServerSpeedsAverage(untilEnd("downloadProgress"), "downloadTemp", "downloadAvg", upload);
    }

    @Test
    public void testUploadReportsServerSpeedsAndAverage() throws Exception {
        initStub();
        speed.testupLoad(2, null);
        // Upload event URLs are the server url followed by a query that begins with ?x=.
        assertServerSpeedsAverage(untilEnd("uploadProgress"), "uploadTemp", "uploadAvg", upload + "?x=");
    }

    @Test
    public void testDownloadLocalReportsUrlSpeedsAndAverage() throws Exception {
        // The local download takes its URL directly and needs no init; its first event echoes that
        // URL.
        speed.testDownloadLocal(base + "/download", null);
        List<WritableMap> got = untilEnd("downloadLocalProgress");
        assertEquals(base + "/download", got.get(0).get("url"));
        assertEquals("testing", got.get(1).get("status"));
        assertTrue(number(got.get(1), "downloadTemp") > 0);
        WritableMap last = got.get(got.size() - 1);
        assertEquals("finished", last.get("status"));
        assertTrue(last + "", number(last, "downloadAvg") > 0);
    }

    @Test
    public void speedTestStopCancelsTheDownload() throws Exception {
        initStub();
        speed.testDownload(3, null);
        // Waits for the first testing event, right after serverInfo, so the stop lands in the
        // middle of measuring.
        assertEquals("testing", awaitEvent("downloadProgress", 2, 15000).get("status"));
        speed.speedTestStop();
        List<WritableMap> got = untilEnd("downloadProgress");
        assertEquals("canneled", got.get(got.size() - 1).get("status"));
        // uncancelled, a 3 s test sends serverInfo, 6 testing events and finished
        assertTrue(got.size() < 7);
    }

    @Test
    public void speedDelayTestReportsProbeDelayAndUnknownIsp() throws Exception {
        initStub();
        speed.speedDelayTest(null);
        WritableMap delay = awaitEvent("speedDelayTest", 20000);
        int ms = (Integer) delay.get("speedDelay");
        // 20 when every probe took under 10 ms; a probe slowed past 10 ms reports its own time
        assertTrue(delay + "", ms == 20 || ms >= 10);
        // Against the stub, both the public IP and the ISP come back as "unknown".
        assertEquals("unknown", delay.get("publicIp"));
        assertEquals("unknown", delay.get("isp"));
    }

    @Test
    public void checkSpeedTestListSavesTheFileThenKeepsItWhenUnchanged() throws Exception {
        String url = base + "/servers_new.xml";
        File file = new File(reactContext().getFilesDir(), "servers_new.xml");
        // The check runs in the background, so the loop polls up to 5 s for the file to appear in
        // the app's files dir.
        speed.checkSpeedTestList(url, null);
        long end = System.currentTimeMillis() + 5000;
        while (!file.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // The saved file must match the body fetched again with HttpTool.get.
        assertEquals(HttpTool.get(url), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // A fixed past modification time: if the second check rewrote the file, lastModified would
        // move and the last assertion would fail.
        long past = 1000000000000L;
        assertTrue(file.setLastModified(past));
        // the second check sends the file's md5, gets 304 and leaves the file alone
        SpeedTestLookup2.checkServerList(url, reactContext());
        assertEquals(past, file.lastModified());
    }

    /**
     * Reads a private numeric field of TempUpload by name, widened to long.
     */
    private static long recordValue(TempUpload record, String name) throws Exception {
        Field field = TempUpload.class.getDeclaredField(name);
        field.setAccessible(true);
        return ((Number) field.get(record)).longValue();
    }

    @Test
    public void uploadThreadHandsEachWindowOnlyWhatWasSentSince() throws Exception {
        // Each post sends 32 KiB, which every record below must report as its size.
        UploadThread thread = new UploadThread(new URL(upload), 32 * 1024);
        thread.start();
        Thread.sleep(300);
        List<TempUpload> first = thread.getUploadList();
        Thread.sleep(300);
        List<TempUpload> second = thread.getUploadList();
        // After stopping and joining, one more getUploadList drains whatever was recorded while
        // the thread stopped, so the call after it must find nothing new.
        thread.setIsFinish();
        thread.join(5000);
        thread.getUploadList();
        // nothing sent since: an empty window, which UploadTask3 decays
        assertTrue(thread.getUploadList().isEmpty());
        assertFalse(first.isEmpty());
        assertFalse(second.isEmpty());
        long firstEnd = 0;
        for (TempUpload record : first) {
            assertEquals(32 * 1024, recordValue(record, "size"));
            assertTrue(recordValue(record, "endTime") > recordValue(record, "startTime"));
            firstEnd = Math.max(firstEnd, recordValue(record, "endTime"));
        }
        // getUploadList hands out only records made since the previous call: every record in the
        // second window ends after the last one in the first.
        for (TempUpload record : second) {
            assertTrue(recordValue(record, "endTime") > firstEnd);
        }
    }

    /**
     * Builds a TempUpload with only its start and end times set, through reflection because the
     * fields are private.
     */
    private static TempUpload record(long start, long end) throws Exception {
        TempUpload record = new TempUpload();
        Field field = TempUpload.class.getDeclaredField("startTime");
        field.setAccessible(true);
        field.setLong(record, start);
        field = TempUpload.class.getDeclaredField("endTime");
        field.setAccessible(true);
        field.setLong(record, end);
        return record;
    }

    @Test
    public void uploadTimeCountsOnlyWhileAPostIsUnderWay() throws Exception {
        Method calcTime = UploadTask3.class.getDeclaredMethod("calcTime", List.class, List.class, List.class, List.class);
        calcTime.setAccessible(true);
        UploadTask3 task = new UploadTask3(upload, null, null, 2, 4);
        // 0-100 and 50-150 overlap, then nothing is sent until 400-500: 150 + 100
        List<TempUpload> none = Collections.emptyList();
        // Busy time is the union of the intervals: 0-100 and 50-150 merge to 0-150, giving 150;
        // the gap from 150 to 400 is not counted; 400-500 adds 100, so 250.
        assertEquals(250L, calcTime.invoke(task, Arrays.asList(record(0, 100), record(400, 500)),
                Arrays.asList(record(50, 150)), none, none));
    }

    /**
     * Collects every live worker thread of either kind in the JVM; taken before and after a start,
     * so that only the task's own workers are compared.
     */
    private static Set<Thread> workers() {
        Set<Thread> found = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof DownloadThread || t instanceof UploadThread) {
                found.add(t);
            }
        }
        return found;
    }

    /** A task that fails while measuring, here by an interrupt, reports the error and stops its workers. */
    @Test
    public void aFailedTestStopsItsWorkers() throws Exception {
        List<Integer> whats = new ArrayList<>();
        // Records each message's what; Robolectric delivers to this main-looper handler only when
        // the looper is idled, as the loop below does.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                whats.add(msg.what);
            }
        };
        // Both task types are Threads built with the upload URL, this handler and two counts, and
        // each goes through the same steps.
        for (Thread task : Arrays.asList(new DownloadTask5(upload, null, handler, 4, 4),
                new UploadTask3(upload, null, handler, 4, 4))) {
            Set<Thread> mine = workers();
            whats.clear();
            task.start();
            long end = System.currentTimeMillis() + 15000;
            // Polls up to 15 s for a message with what 3586, idling the main looper each round so
            // queued messages reach the handler.
            while (!whats.contains(3586) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            // Only workers that were not there before the start belong to this task.
            Set<Thread> started = workers();
            started.removeAll(mine);
            // The interrupt makes the task fail; after the join and a final idle, the last message
            // must be 3587, and each worker the task started must end within 5 s.
            task.interrupt();
            task.join(5000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3587, (int) whats.get(whats.size() - 1));
            assertFalse(started.isEmpty());
            for (Thread worker : started) {
                worker.join(5000);
                assertFalse(worker.isAlive());
            }
        }
    }
}

/*
 * Starts network speed tests from one shared instance. The latency test runs on its own thread: it
 * times eleven HTTP connects and posts the smallest usable value to a Handler. Download and upload
 * tests are handed to task objects that start at once. Each task field is overwritten by the next
 * start of its kind, so destroyTask can cancel only the most recent download and upload tasks.
 * Random or time-based "?x=" query values make each request URL differ, so caches do not answer.
 */
package cn.com.prirarix.reyeehome.speedtest.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.reyeehome.speedtest.common.DownloadTask3;
import cn.com.prirarix.reyeehome.speedtest.common.DownloadTask5;
import cn.com.prirarix.reyeehome.speedtest.common.UploadTask3;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class SpeedtestUtil {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SpeedtestUtil instance;
    private DownloadTask3 downloadTask3 = null;
    private DownloadTask5 downloadTask5 = null;
    private UploadTask3 uploadTask3 = null;

    public static SpeedtestUtil getInstance() {
        if (instance == null) {
            synchronized (SpeedtestUtil.class) {
                if (instance == null) {
                    instance = new SpeedtestUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 延迟测速，取最小的延迟测量值
     */
    public void latencyTest(final String url, final boolean isLocal, final Handler latencyHandler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uurl = url;
                try {
                    ArrayList<Long> latencyPingList = new ArrayList<Long>();
                    // i runs from 1 to 11, so eleven connect attempts are made.
                    for (int i = 1; i < 12; i++) {
                        // nextInt(99999999) gives 0 to 99999998, so randno lies between 111111111
                        // and 211111109.
                        int randno = new Random().nextInt(99999999) + 111111111;
                        uurl = uurl.substring(0, uurl.lastIndexOf("/") + 1);
                        if (!isLocal) {
                            uurl = uurl.substring(0, uurl.lastIndexOf("/") + 1) + "latency.txt?x=" + randno;
                        } else {
                            uurl = uurl.substring(0, uurl.lastIndexOf("/") + 1) + "?x=" + randno;
                        }
                        long pingTime = ping(uurl);
                        // ping returns -1 on failure, so this drops failures, and it also drops
                        // real times under 10 ms; a 3 ms connect is not kept.
                        if (pingTime >= 10) {
                            latencyPingList.add(pingTime);
                        }
                    }

                    Long minPing = Long.MAX_VALUE;
                    for (Long ding : latencyPingList) {
                        if (minPing > ding) {
                            minPing = ding;
                        }
                    }
                    // If every attempt was dropped, 20 ms is reported instead of Long.MAX_VALUE.
                    if (latencyPingList.size() == 0) {
                        minPing = 20L;   //没有有效的测量值时，估算出延时为20
                    }
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SUCCESS", true);
                    bundle.putString("MIN_PING", String.valueOf(minPing));
                    Message msg = new Message();
                    msg.setTarget(latencyHandler);
                    msg.setData(bundle);
                    msg.sendToTarget();

                } catch (Exception e) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("SUCCESS", false);
                    Message msg = new Message();
                    msg.setTarget(latencyHandler);
                    msg.setData(bundle);
                    msg.sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only the time taken by connect() is measured, with a 10 s connect timeout. No response is
     * read because input is off. Any exception leaves the result at -1.
     */
    private long ping(String url) throws IOException {
        long elapsed = -1;
        HttpURLConnection urlConnection = null;
        try {
            URL url1 = new URL(url.trim());
            urlConnection = (HttpURLConnection) url1.openConnection();
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setDoInput(false);
            long start = System.currentTimeMillis();
            urlConnection.connect();
            elapsed = System.currentTimeMillis() - start;
            urlConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return elapsed;
    }

    /**
     * The paths go to DownloadTask5 unchanged, with no cache-busting suffix.
     */
    public void downloadTestMultithread(String downloadPath, String downloadPath2, Handler handler, int time, int threadNum) {
        downloadTask5 = new DownloadTask5(downloadPath, downloadPath2, handler, time, threadNum);
        downloadTask5.start();
    }

    /*
     * 本地下传速度测试
     **/
    public void downloadTestLocal(String downloadPath, Handler handler, int time) {
        int randno = new Random().nextInt(99999999) + 111111111;
        final String dpath = downloadPath + "?x=" + randno;
        downloadTask3 = new DownloadTask3(dpath, handler, time);
        downloadTask3.start();
    }

    public void uploadTestMultithread(String uploadPath, String uploadPath2, Handler handler, int time, int threadNum) {
        // Upload URLs get the current time in milliseconds as the query value. The second path is
        // passed as null when it is null or empty.
        final String upath = uploadPath + "?x=" + System.currentTimeMillis();
        String upath2 = null;
        if (null != uploadPath2 && uploadPath2.length() > 0) {
            upath2 = uploadPath2 + "?x=" + System.currentTimeMillis();
        }
        uploadTask3 = new UploadTask3(upath, upath2, handler, time, threadNum);
        uploadTask3.start();
    }

    /*
     * 停止测试任务
     **/
    public void destroyTask() {
        if (downloadTask3 != null) {
            downloadTask3.setCancelled();
        }
        if (downloadTask5 != null) {
            downloadTask5.setCancelled();
        }
        if (uploadTask3 != null) {
            uploadTask3.setCancelled();
        }
    }
}

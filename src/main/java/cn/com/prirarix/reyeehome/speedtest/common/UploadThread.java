package cn.com.prirarix.reyeehome.speedtest.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * POSTs a payload of the given size to the URL again and again until told to stop, keeping a
 * TempUpload record of each completed post.
 */
public class UploadThread extends Thread {

    private URL url;
    private byte[] payload;
    private volatile boolean isFinish = false;
    private final List<TempUpload> uploadList = new ArrayList<TempUpload>();

    public UploadThread(URL url, int size) {
        this.url = url;
        this.payload = new byte[size];
        new Random().nextBytes(payload);
    }

    public void run() {
        try {
            while (!isFinish) {
                TempUpload record = new TempUpload();
                record.size = payload.length;
                record.startTime = System.nanoTime();
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setUseCaches(false);
                c.setFixedLengthStreamingMode(payload.length);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                OutputStream out = c.getOutputStream();
                out.write(payload);
                out.close();
                // The post counts once the server has answered it.
                InputStream in = c.getInputStream();
                byte[] buff = new byte[1024];
                while (in.read(buff) != -1) {
                }
                in.close();
                record.endTime = System.nanoTime();
                synchronized (uploadList) {
                    uploadList.add(record);
                }
            }
        } catch (Exception e) {
            // Like DownloadThread, any failure ends the thread.
            e.printStackTrace();
            setIsFinish();
        }
    }

    /**
     * Copies of the records completed since the previous call, so each call sees only its own
     * window; an empty list when nothing was sent in between.
     */
    public List<TempUpload> getUploadList() {
        List<TempUpload> records = new ArrayList<TempUpload>();
        synchronized (uploadList) {
            for (TempUpload record : uploadList) {
                records.add(record.clone());
            }
            uploadList.clear();
        }
        return records;
    }

    public void setIsFinish() {
        isFinish = true;
    }
}

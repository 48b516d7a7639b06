/*
 * Downloads from one URL in a loop on its own thread and counts the bytes so another thread can
 * poll the total. Each response is read in 1 KB chunks until it ends, then a new connection is
 * opened, so the count keeps growing until setIsFinish is called. Any exception ends the thread
 * with isFinish set, so isFinish means either a requested stop or a failure.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread {

        private URL url;
        /**
         * Only this thread writes it; volatile lets the controlling thread read the latest total.
         */
        private volatile long downloadSize = 0;
        private volatile boolean isFinish = false;

        public DownloadThread(URL url) {
                this.url = url;
                isFinish = false;
                this.downloadSize = 0;
        }


        public void run() {
                try {
                        isFinish = false;
                        while (!isFinish) {
                                URLConnection uc = url.openConnection();
                                uc.addRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36");
                                byte[] buff = new byte[1024];
                                uc.setAllowUserInteraction(true);

                                InputStream is = uc.getInputStream();
                                try {
                                        while (true) {
                                                long readedBytes = is.read(buff, 0, buff.length);
                                                // A stop is seen only after a read returns, and the
                                                // chunk read at that moment is not counted.
                                                if (readedBytes == -1 || isFinish) {
                                                        break;
                                                }
                                                downloadSize += readedBytes;
                                        }
                                } finally {
                                        is.close();
                                }
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                        setIsFinish();
                }
        }

        public long getDownloadSize() {
                return downloadSize;
        }

        public boolean isFinish() {
                return isFinish;
        }

        public void setIsFinish() {
                isFinish = true;
        }
}

/*
 * Measures download throughput with threadNum DownloadThread workers, polled from this thread as
 * in DownloadTask3, except that the workers fetch a fixed-size download path derived from the
 * given URL. If no bytes arrive within the wait, or every worker stops, the workers are replaced
 * once by a set built from the second URL before a timeout is reported. The worker list is read
 * and replaced only from run, and every message also carries the URL in use. finishThreads stops
 * the current workers, while finishThread also ends the sampling loops.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadTask5 extends Thread {

   private final int samples;
   private final int slides;
   private long[] speedRecord;
   private long[] sizeRecord;
   private volatile boolean isCannel = false;
   private boolean finished;
   /**
    * Overwritten by the constructor; with 0 no workers start, so isAllFinish is true at the first
    * poll and the wait goes straight to the retry or the timeout.
    */
   private int threadNum = 4;
   private Handler myHandler;


   private String downURL, downURL1;
   /**
    * Set once the workers have been switched to downURL1; it also decides which URL the messages
    * report.
    */
   private boolean isRestry = false;
   /**
    * Holds only the current set of workers; finishThreads swaps in an empty list so stopped
    * workers no longer count toward the total.
    */
   private List<DownloadThread> downloadThreadList = new ArrayList<>();
   public DownloadTask5(String path, String path1, Handler handler, int time, int threadNum) {
      downURL = path;
      downURL1 = path1;
      myHandler = handler;
      samples = 20 * time;
      slides = 2 * time;
      speedRecord = new long[slides];
      sizeRecord = new long[samples];
      finished = false;
      this.threadNum = threadNum;
      setName("SpeedTestDownload");
   }

   private String getStackTrace(Exception e) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintWriter wr = new PrintWriter(baos, true);
      e.printStackTrace(wr);
      String error = baos.toString();
      try {
         baos.close();
      } catch (IOException e1) {
         e1.printStackTrace();
      }
      return error;
   }

   /**
    * Every worker gets the same derived URL: everything up to and including the slash before the
    * last /speedtest, followed by download?size=25000000. A path with no /speedtest keeps nothing,
    * which leaves a URL with no protocol, so new URL throws and run reports ERROR.
    */
   private void startDownloadThreads(String downPath) throws MalformedURLException {
      for (int i = 0; i < threadNum; i++) {
         String threadPath = downPath.substring(0, downPath.lastIndexOf("/speedtest") + 1) + "download?size=25000000";
         URL url = new URL(threadPath);
         DownloadThread downloadThread = new DownloadThread(url);
         downloadThread.setName("SpeedtestDownLoad" + i);
         downloadThread.start();
         downloadThreadList.add(downloadThread);
      }
   }

   public void run() {
      try {
         finished = false;

         // 开启线程
         startDownloadThreads(downURL);
         // 统计流量
         long downloadSizeBeforeSleep = 0;
         long sampleTime = 0;
         int currentsize = 0;
         long sum = 0;
         double avg = 0;
         long downloadSizeNow = 0;

         int ticks = 0;

         // Waits for the first bytes and gives up on the 81st poll of 100 ms, about 8 s, or as
         // soon as all workers have stopped.
         while (!finished) {
            sleep(100);
            ticks++;
            downloadSizeBeforeSleep = getDownloadSize();
            boolean allStopped = isAllFinish();

            // The total seen here is the baseline for the first sample.
            if (downloadSizeBeforeSleep != 0)
               break;
            if ((ticks > 80) || allStopped) {
               // Retries at most once, and only when a second URL was given; resetting ticks gives
               // the new workers the full wait.
               if (!isRestry && downURL1 != null) {
                  // 重试
                  this.finishThreads();
                  // finishThreads has already replaced the list, so getDownloadSize counts only
                  // these new workers.
                  startDownloadThreads(downURL1);
                  isRestry = true;
                  ticks = 0;
               } else {
                  Bundle b = new Bundle();
                  b.putDouble("SPEED_AVG", 0.0);
                  b.putString("ERROR_CODE", "CONNECT_TIMEOUT");
                  b.putString("ERROR_MSG", "connect timeout");
                  // Reports the URL that timed out: downURL1 after a retry, else downURL.
                  b.putString("URL", isRestry ? downURL1 : downURL);
                  Message m = new Message();
                  m.setTarget(myHandler);
                  m.setData(b);
                  if (isCannel) {
                     m.what = UploadTask3.TASK_CANCELLED;
                  } else
                     m.what = UploadTask3.TASK_ERROR;
                  m.sendToTarget();
                  finishThread();
                  return;
               }
            }
         }
         sampleTime = System.nanoTime() / 1000000;
         while (!finished) {
            // If 12 ms have passed since the last sample it sleeps 38; if 50 or more have passed,
            // it samples at once.
            long sleepMS = 50 - (System.nanoTime() / 1000000 - sampleTime);
            if (sleepMS > 0)
               sleep(sleepMS);
            sampleTime = System.nanoTime() / 1000000;
            downloadSizeNow = getDownloadSize();
            // The index stays below samples because the last slide calls finishThread when
            // currentsize equals samples.
            sizeRecord[currentsize] = (downloadSizeNow - downloadSizeBeforeSleep);
            currentsize++;
            if (currentsize <= samples) {
               if (currentsize % 10 == 0) {
                  sum = 0;
                  for (int i = 0; i < 10; i++) {
                     sum += sizeRecord[currentsize - i - 1];
                  }
                  // Ten 50 ms samples cover 500 ms, so doubling gives bytes per second.
                  speedRecord[currentsize / 10 - 1] = sum * 2;

                  avg = 0;
                  int w = 1;
                  // Moving average of the newest slide and up to four earlier ones; at slide 7,
                  // indices 6 down to 2 are summed and divided by 5.
                  while (w < 6 && currentsize / 10 - w >= 0) {
                     avg += speedRecord[currentsize / 10 - w];
                     w++;
                  }
                  if (w == 1)
                     w = 2;
                  avg /= w - 1;

                  Bundle b = new Bundle();
                  // Bytes per second to Mbps: times 8, divided by 1,048,576.
                  b.putDouble("SPEED_TEMP", avg * 8 / 1024f / 1024f);  //Mbps
                  if (isRestry) {
                     b.putString("URL", downURL1);
                  }else {
                     b.putString("URL", downURL);
                  }
                  Message m = new Message();
                  m.setTarget(myHandler);
                  m.setData(b);
                  if (isCannel) {
                     m.what = UploadTask3.TASK_CANCELLED;
                  } else
                     m.what = UploadTask3.TASK_CALLBACK;
                  m.sendToTarget();

                  // Cancellation only takes effect at a slide boundary; the last slide ends the test.
                  if (isCannel || currentsize == samples) {
                     finishThread();
                  }
               }
               // Moving the baseline makes each sample a delta.
               downloadSizeBeforeSleep = downloadSizeNow;

            } else {
               finishThread();
               break;
            }
         }


         Bundle b = new Bundle();
         // getSpeedAvg sorts speedRecord in place; after cancellation, unfilled slides are 0 and
         // sort first.
         b.putDouble("SPEED_AVG", getSpeedAvg() * 8 / 1024f / 1024f);  //Mbps
         if (isRestry) {
            b.putString("URL", downURL1);
         }else {
            b.putString("URL", downURL);
         }
         Message m = new Message();
         m.setTarget(myHandler);
         m.setData(b);
         if (isCannel) {
            m.what = UploadTask3.TASK_CANCELLED;
         } else
            m.what = UploadTask3.TASK_COMPLETED;
         m.sendToTarget();
      } catch (Exception e) {
         // Also reached on a malformed derived URL or an interrupted sleep; the URL reported is
         // the one in use when the failure happened.
         e.printStackTrace();
         Bundle b = new Bundle();
         b.putDouble("SPEED_AVG", 0.0);
         b.putString("ERROR_CODE", "ERROR");
         b.putString("ERROR_MSG", getStackTrace(e));
         if (isRestry) {
            b.putString("URL", downURL1);
         } else {
            b.putString("URL", downURL);
         }
         Message m = new Message();
         m.setTarget(myHandler);
         m.setData(b);
         if (isCannel) {
            m.what = UploadTask3.TASK_CANCELLED;
         } else
            m.what = UploadTask3.TASK_ERROR;
         m.sendToTarget();
         finishThread();
      }

   }

   /**
    * Keeps the sorted slides ranked from 70% up to below 90%. With 20 slides that is indices
    * 14–17, four values, and the division truncates. Two slides leave none there: the faster one
    * is taken.
    */
   private double getSpeedAvg() {
      long sum = 0; int count = 0;
      Arrays.sort(speedRecord);
      for (int i = 0; i < slides; i++) {
         if ((i >= 0.7 * slides) && (i < (0.9 * slides))) {
            count++;
            sum += speedRecord[i];
         }
      }
      return count == 0 ? speedRecord[slides - 1] : sum / count;
   }

   private long getDownloadSize() {
      long downloadSize = 0;
      for (DownloadThread downloadThread : downloadThreadList) {
         downloadSize += downloadThread.getDownloadSize();
      }
      return downloadSize;
   }

   private boolean isAllFinish() {
      boolean isAllFinish = true;
      for (DownloadThread downloadThread : downloadThreadList) {
         if (!downloadThread.isFinish()) {
            isAllFinish = false;
         }
      }

      return isAllFinish;
   }

   /**
    * Flags each worker to stop and drops the list; a worker stops only after its current read
    * returns.
    */
   private void finishThreads() {
      for (DownloadThread downloadThread : downloadThreadList) {
         downloadThread.setIsFinish();
      }
      downloadThreadList = new ArrayList<>();
   }

   /**
    * Sets finished, which ends both loops in run, then stops the workers.
    */
   private void finishThread() {
      finished = true;
      this.finishThreads();
   }

   /**
    * run reads this when it next sends a message; sampling ends at the next slide boundary.
    */
   public void setCancelled() {
      isCannel = true;
   }
}

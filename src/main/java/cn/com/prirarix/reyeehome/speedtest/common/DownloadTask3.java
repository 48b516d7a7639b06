/*
 * Measures download throughput by running four DownloadThread workers against one URL and polling
 * their combined byte count from this thread. run first waits, in 100 ms steps, for any bytes to
 * arrive. It then takes a sample every 50 ms, folds every ten samples into a slide of bytes per
 * second, and reports a moving average of the latest slides. When the last slide is filled, or
 * cancellation is seen at a slide boundary, finishThread tells the workers to stop and getSpeedAvg
 * turns the sorted slides into the final result. The what codes come from UploadTask3.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Arrays;

/**
 * Measures download speed with four parallel DownloadThreads and reports to the handler: what
 * TASK_CALLBACK carries SPEED_TEMP, TASK_COMPLETED the final SPEED_AVG and TASK_ERROR an
 * ERROR_CODE. Once setCancelled has been called, TASK_CANCELLED replaces any of them.
 */
public class DownloadTask3 extends Thread {


   private final int samples;
   private final int slides;
   /**
    * Bytes per second for each slide, filled in order; getSpeedAvg sorts it in place, so it is in
    * time order only until the final report.
    */
   private long[] speedRecord;
   /**
    * Bytes received in each 50 ms sample.
    */
   private long[] sizeRecord;
   /**
    * Volatile because setCancelled is called from another thread while run reads the flag.
    */
   private volatile boolean isCannel = false;
   /**
    * Ends both loops in run; it is set only by finishThread.
    */
   private boolean finished ;
   private Handler myHandler;

   private String downURL;
   private DownloadThread downloadThread, downloadThread2, downloadThread3, downloadThread4;

   public DownloadTask3(String path, Handler handler,int time) {
      downURL = path;
      myHandler = handler;

      // One sample every 50 ms and ten samples per slide. For example, time=10 gives 200 samples
      // (about 10 s) and 20 slides.
      samples=20* time;
      slides=2* time;
      speedRecord=new long[slides];
      sizeRecord=new long[samples];
      finished=false;
   }

   /**
    * Prints the exception's stack trace into a byte buffer and returns that text, which becomes
    * ERROR_MSG.
    */
   private String getStackTrace(Exception e){
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintWriter wr = new PrintWriter(baos, true);
      e.printStackTrace(wr);
      String error=baos.toString();
      try {
         baos.close();
      } catch (IOException e1) {
         e1.printStackTrace();
      }
      return error;
   }

   public void run() {
      try {
         finished=false;

         URL url = new URL(downURL);
         downloadThread = new DownloadThread(url);
         downloadThread2 = new DownloadThread(url);
         downloadThread3 = new DownloadThread(url);
         downloadThread4 = new DownloadThread(url);
         downloadThread.start();
         // Workers start 100 ms apart, so all four are running about 300 ms after the first.
         Thread.sleep(100);
         downloadThread2.start();
         Thread.sleep(100);
         downloadThread3.start();
         Thread.sleep(100);
         downloadThread4.start();

         long downloadSizeBeforeSleep = 0;
         long sampleTime = 0;
         int currentsize = 0;
         long sum = 0;
         double avg = 0;
         long downloadSizeNow = 0;

         int ticks=0;

         // Waits for the first bytes and gives up on the 101st poll of 100 ms, roughly 10 s.
         while(!finished) {
            sleep(100);
            ticks++;
            downloadSizeBeforeSleep = downloadThread.getDownloadSize() + downloadThread2.getDownloadSize()+ downloadThread3.getDownloadSize()+ downloadThread4.getDownloadSize();
            boolean allStopped = downloadThread.isFinish() && downloadThread2.isFinish()&&downloadThread3.isFinish()&&downloadThread4.isFinish();

            // The byte total seen here becomes the baseline, so data that arrived during the wait
            // is left out of the first sample.
            if (downloadSizeBeforeSleep != 0)
               break;
            else if ((ticks > 100) || allStopped ){
               Bundle b = new Bundle();
               b.putDouble("SPEED_AVG", 0.0);
               b.putString("ERROR_CODE", "CONNECT_TIMEOUT");
               b.putString("ERROR_MSG", "connect timeout");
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
         sampleTime= System.nanoTime()/1000000;
         while(!finished) {
            // Subtracts the time spent since the last sample so samples stay about 50 ms apart: if
            // 8 ms have passed it sleeps 42, and if 50 or more have passed it does not sleep.
            long sleepMS=50-(System.nanoTime()/1000000-sampleTime);
            if(sleepMS>0)
               sleep(sleepMS);
            sampleTime= System.nanoTime()/1000000;
            downloadSizeNow = downloadThread.getDownloadSize() + downloadThread2.getDownloadSize()+
                    downloadThread3.getDownloadSize()+ downloadThread4.getDownloadSize();
            // The index stays below samples because the loop is stopped when currentsize reaches
            // samples, a multiple of ten. With time 0 the array is empty, this write throws, and
            // the catch reports ERROR.
            sizeRecord[currentsize]=(downloadSizeNow-downloadSizeBeforeSleep);
            currentsize++;
            if(currentsize<=samples){
               if(currentsize%10==0){
                  sum = 0;
                  for (int i = 0; i < 10; i++){
                     sum += sizeRecord[currentsize - i - 1];
                  }
                  // Ten 50 ms samples cover 500 ms, so doubling gives bytes per second: ten
                  // samples of 62,500 bytes sum to 625,000, stored as 1,250,000.
                  speedRecord[currentsize / 10 - 1] =sum*2;

                  avg = 0;
                  int w=1;
                  // Averages the current slide and up to four before it; at the third slide w runs
                  // 1 to 3 over indices 2, 1 and 0, ends at 4, and the sum is divided by 3.
                  while (w<6&&currentsize/10-w >=0) {
                     avg += speedRecord[currentsize/10-w];
                     w++;
                  }
                  // If no slide were added the divisor would be 0; this makes it 1.
                  if(w==1)
                     w=2;
                  avg/=w-1;

                  Bundle b = new Bundle();
                  // Bytes per second times 8, divided by 1024 twice: 1,250,000 B/s gives about
                  // 9.54.
                  b.putDouble("SPEED_TEMP", avg*8/1024f/1024f);  //Mbps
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
               // Moving the baseline makes each sizeRecord entry hold the bytes of one sample
               // only.
               downloadSizeBeforeSleep=downloadSizeNow;

            }
            else {
               finishThread();
               break;
            }
         }

         Bundle b = new Bundle();
         // After cancellation, slides not yet filled are still 0 and sort to the low end before
         // getSpeedAvg picks its range.
         b.putDouble("SPEED_AVG", getSpeedAvg()*8/1024f/1024f);  //Mbps
         Message m = new Message();
         m.setTarget(myHandler);
         m.setData(b);
         if (isCannel) {
            m.what = UploadTask3.TASK_CANCELLED;
         } else
            m.what = UploadTask3.TASK_COMPLETED;
         m.sendToTarget();
      }
      catch(Exception e) {
         // Also catches a malformed URL, an interrupted sleep and array errors; finishThread then
         // stops any workers already started.
         e.printStackTrace();
         Bundle b = new Bundle();
         b.putDouble("SPEED_AVG", 0.0);
         b.putString("ERROR_CODE", "ERROR");
         b.putString("ERROR_MSG", getStackTrace(e));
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
    * Sorts the slide speeds in place and averages those ranked from 70% up to below 95%, dropping
    * the slowest and fastest. With 20 slides that is indices 14–18, five values. The division
    * truncates to a whole number. Two slides leave none there: the faster one is taken.
    */
   private double getSpeedAvg(){
      long sum=0; int count=0;
      Arrays.sort(speedRecord);
      for(int i=0;i<slides;i++){
         if((i>=0.7*slides)&&(i< (0.95*slides))) {
            count++;
            sum += speedRecord[i];
         }
      }
      return count == 0 ? speedRecord[slides - 1] : sum/count;
   }


   /**
    * The null checks cover a failure before the workers were created, such as a malformed URL.
    */
   private void finishThread(){
      finished=true;
      if(downloadThread!=null)
         downloadThread.setIsFinish();
      if(downloadThread2!=null)
         downloadThread2.setIsFinish();
      if(downloadThread3!=null)
         downloadThread3.setIsFinish();
      if(downloadThread4!=null)
         downloadThread4.setIsFinish();
   }

   /**
    * Only sets the flag; run sees it when it next sends a message, and sampling stops at the next
    * slide boundary.
    */
   public void setCancelled() {
      isCannel = true;
   }
}

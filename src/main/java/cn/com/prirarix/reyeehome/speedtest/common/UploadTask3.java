/*
 * Measures upload speed on its own thread and reports progress to a Handler. It starts four
 * UploadThread workers on one URL, with size arguments from 32×1024 to 256×1024, and waits for a
 * nonzero speed, retrying once on the backup URL. It then samples every 500 ms and posts a moving
 * average of up to five samples as TASK_CALLBACK. After all samples or a cancel, it posts a
 * trimmed average as TASK_COMPLETED or TASK_CANCELLED. Each speed is total recorded bytes over the
 * union of the workers' record time spans.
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

public class UploadTask3 extends Thread {

	public static final int TASK_COMPLETED = 3585;
	public static final int TASK_CALLBACK = 3586;
	public static final int TASK_ERROR = 3587;
	public static final int TASK_CANCELLED = 3588;

	private String upURL;
	/**
	 * Backup URL; when it is null, the start-up timeout ends the task with CONNECT_TIMEOUT instead
	 * of retrying.
	 */
	private String upURL1;
	private boolean finished = false;
	private Handler myHandler;
	/**
	 * Number of 500 ms samples to take, twice the constructor's slides argument, and the length of
	 * speedRecord.
	 */
	private final int slides;
	private double[] speedRecord;
	/**
	 * Last computed speed, kept between getTempSpeed calls so it can decay when no data arrives.
	 */
	private double preValue;
	private List<Long> dateTime = new ArrayList<Long>();
	private UploadThread uploadThread;
	private UploadThread uploadThread2;
	private UploadThread uploadThread3;
	private UploadThread uploadThread4;
	private boolean isRestry = false;
	private volatile boolean isCannel = false;

	public UploadTask3(String upURL, String upURL1, Handler myHandler,
			int slides, int threads) {
		this.upURL = upURL;
		this.upURL1 = upURL1;
		this.myHandler = myHandler;
		this.slides = slides * 2;
		this.speedRecord = new double[this.slides];
		this.finished = false;

	}

	private String getStackTrace(Exception e) {
		final ByteArrayOutputStream result = new ByteArrayOutputStream();
		final PrintWriter printWriter = new PrintWriter(result, true);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		try {
			result.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return stacktrace;
	}

	@Override
	public void run() {
		uploadthread();
	}

	private void startUploadthreads(String url) throws MalformedURLException {
		URL upurl = new URL(url);
		uploadThread = new UploadThread(upurl, 32 * 1024);
		uploadThread.start();
		uploadThread2 = new UploadThread(upurl, 64 * 1024);
		uploadThread3 = new UploadThread(upurl, 128 * 1024);
		uploadThread4 = new UploadThread(upurl, 256 * 1024);
		uploadThread2.start();
		uploadThread3.start();
		uploadThread4.start();
	}

	private void uploadthread() {
		int curSlide = 0;
		try {
			finished = false;
			preValue = 0;
			startUploadthreads(upURL);

			// 等待上传开始产生速度，超时后换备用地址重试一次
			waitStart:
			while (true) {
				int ticks = 0;
				// Polls every 100 ms; ticks runs from 1 to 81 before the loop ends, so each
				// attempt waits about 8.1 seconds for a nonzero speed.
				do {
					if (finished) {
						break waitStart;
					}
					Thread.sleep(100);
					ticks++;
					if (getTempSpeed() != 0) {
						break waitStart;
					}
				} while (ticks <= 80);
				if (!isRestry && null != upURL1) {
					// Only the workers are stopped, not finished, so the outer loop starts a new
					// wait on the backup URL.
					finishThreads();
					startUploadthreads(upURL1);
					isRestry = true;
				} else {
					Bundle b = new Bundle();
					b.putDouble("SPEED_AVG", 0);
					b.putString("ERROR_CODE", "CONNECT_TIMEOUT");
					b.putString("ERROR_MSG", "connect timeout");
					b.putString("URL", isRestry ? upURL1 : upURL);
					Message message = new Message();
					message.setTarget(myHandler);
					message.setData(b);
					if (isCannel) {
						message.what = TASK_CANCELLED;
					} else {
						message.what = TASK_ERROR;
					}
					message.sendToTarget();
					finishThread();
					return;
				}
			}
			while (!finished) {

				Thread.sleep(500);
				double speed = getTempSpeed();
				this.speedRecord[curSlide++] = speed;
				double avg = 0;
				int a = 1;
				// a ends one past the number of samples read: after 3 samples the sum of 3 is
				// divided by 3, and from 5 samples on only the last 5 are averaged.
				for (; a <= 5; a++) {
					if (curSlide - a < 0) {
						break;
					}
					avg += this.speedRecord[(curSlide - a)];
				}
				if (a == 1) {
					a = 2;
				}
				avg /= a - 1;
				Bundle b = new Bundle();
				b.putDouble("SPEED_TEMP", avg);
				if (isRestry) {
					b.putString("URL", upURL1);
				} else {
					b.putString("URL", upURL);
				}
				Message message = new Message();
				message.setTarget(myHandler);
				message.setData(b);
				if (isCannel) {
					message.what = TASK_CANCELLED;
				} else {
					message.what = TASK_CALLBACK;
				}
				// On cancel, finished is set before sending, so this is the last sample and the
				// final message is also TASK_CANCELLED.
				if (isCannel) {
					finishThread();
				}
				message.sendToTarget();
				// speedRecord is full once curSlide equals slides, and stopping here ends the loop
				// before an index past the end is used.
				if (this.slides == curSlide) {
					finishThread();
				}
			}
			Bundle b = new Bundle();
			b.putDouble("SPEED_AVG", getSpeedAvg());

			if (isRestry) {
				b.putString("URL", upURL1);
			} else {
				b.putString("URL", upURL);
			}
			Message message = new Message();
			message.setTarget(myHandler);
			message.setData(b);
			if (isCannel) {
				message.what = TASK_CANCELLED;
			} else {
				message.what = TASK_COMPLETED;
			}
			message.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			Bundle b = new Bundle();
			b.putDouble("SPEED_AVG", 0);
			b.putString("ERROR_CODE", "ERROR");

			b.putString("ERROR_MSG", getStackTrace(e));
			if (isRestry) {
				b.putString("URL", upURL1);
			} else {
				b.putString("URL", upURL);
			}
			Message message = new Message();
			message.setTarget(myHandler);
			message.setData(b);
			if (isCannel) {
				message.what = TASK_CANCELLED;
			} else {
				message.what = TASK_ERROR;
			}
			message.sendToTarget();
			finishThread();
		}
	}

	private double getTempSpeed() {
		List<TempUpload> records = uploadThread.getUploadList();
		List<TempUpload> records2 = uploadThread2.getUploadList();
		List<TempUpload> records3 = uploadThread3.getUploadList();
		List<TempUpload> records4 = uploadThread4.getUploadList();
		int size = calcSize(records, records2, records3,
				records4);
		if (size == 0) {
			// Without usable records, the previous speed decays by 10% per call, e.g. 10, then 9,
			// then 8.1, instead of dropping to zero.
			preValue = preValue * 0.9d;
		} else {
			long time = calcTime(records, records2, records3, records4);
			if (time == 0) {
				preValue = preValue * 0.9d;
			} else {
				// Bits over busy time: 1,048,576 bytes over 1e9 time units gives 8.0, which with
				// nanosecond times is megabits per second in 1024-based units.
				preValue = 8.0d * size * 1000000000 / time / 1024 / 1024;
			}
		}
		return preValue;
	}

	/**
	 * 计算总对size
	 */
	private int calcSize(List<TempUpload> records, List<TempUpload> records2,
                         List<TempUpload> records3, List<TempUpload> records4) {
		int totalSize = 0;
		for (int i = 0; i < records.size(); i++) {
			totalSize += records.get(i).size;
		}
		for (int i = 0; i < records2.size(); i++) {
			totalSize += records2.get(i).size;
		}
		for (int i = 0; i < records3.size(); i++) {
			totalSize += records3.get(i).size;
		}
		for (int i = 0; i < records4.size(); i++) {
			totalSize += records4.get(i).size;
		}
		return totalSize;
	}

	/**
	 * 计算总对时间，去除所有对重叠时间
	 */
	private long calcTime(List<TempUpload> records, List<TempUpload> records2,
                          List<TempUpload> records3, List<TempUpload> records4) {
		int pointCount = (records.size() + records2.size() + records3.size() + records4
				.size()) * 2;
		if (pointCount == 0) {
			return 0;
		}
		long[] times = new long[pointCount];// 每个开始结束点
		boolean[] startEnd = new boolean[pointCount];// 对应着是开始还是结束
		int index = 0;
		index = addTimeSE(records, times, startEnd, index);
		index = addTimeSE(records2, times, startEnd, index);
		index = addTimeSE(records3, times, startEnd, index);
		index = addTimeSE(records4, times, startEnd, index);
		sortTime(times, startEnd);
		// Each time the count of active uploads drops to zero, the span since it last rose from zero
		// is added, so idle gaps between uploads are not counted.
		long newTime = 0;
		long startTime = times[0];
		int threads = 0;
		// E.g. intervals 0–10, 5–15 and 20–30 give 15 + 10 = 25, not the 30 of summing each span.
		for (int i = 0; i < pointCount; i++) {
			if (startEnd[i] == true) {
				if (threads == 0) {
					startTime = times[i];
				}
				threads++;
			}
			if (startEnd[i] == false) {
				threads--;
				if (threads == 0) {
					newTime += times[i] - startTime;
				}
			}
		}
		return newTime;
	}

	/**
	 * 按时间排序
	 */
	private void sortTime(long[] times, boolean[] startEnd) {
		// startEnd true 为开始
		for (int i = times.length - 1; i > 0; i--) {
			// Bubble sort with a strict comparison, so equal times keep their insertion order;
			// each swap moves the matching startEnd flag too.
			for (int j = 0; j < i; j++) {
				if (times[j + 1] < times[j]) {
					long temp1 = times[j];
					times[j] = times[j + 1];
					times[j + 1] = temp1;
					boolean temp2 = startEnd[j];
					startEnd[j] = startEnd[j + 1];
					startEnd[j + 1] = temp2;
				}

			}
		}
	}

	/**
	 * 把开始时间对写入列表
	 */
	private int addTimeSE(List<TempUpload> records, long[] times,
			boolean[] startEnd, int index) {
		for (int i = 0; i < records.size(); i++) {
			// Each record adds its start and then its end, which is why calcTime sizes the arrays
			// at two slots per record.
			times[index] = records.get(i).startTime;
			startEnd[index++] = true;
			times[index] = records.get(i).endTime;
			startEnd[index++] = false;
		}
		return index;
	}

	private double getSpeedAvg() {
		// Sorts ascending and averages from index slides*0.3 upward: with slides 20, indexes 6 to
		// 19 give 14 samples and the lowest 6 are dropped. Slots never filled stay 0, so they are
		// among those dropped first.
		Arrays.sort(this.speedRecord);

		double r = 0;
		int j = 0;
		for (int i = 0; i < this.slides; i++) {
			if (i >= this.slides * 0.3) {
				j++;
				r += this.speedRecord[i];
			}
		}

		return r / j;
	}

	/**
	 * Stops the workers but leaves the sampling loop running; finishThread also sets finished to
	 * end that loop.
	 */
	private void finishThreads() {
		if (uploadThread != null) {
			uploadThread.setIsFinish();
		}
		if (uploadThread2 != null) {
			uploadThread2.setIsFinish();
		}
		if (uploadThread3 != null) {
			uploadThread3.setIsFinish();
		}
		if (uploadThread4 != null) {
			uploadThread4.setIsFinish();
		}
	}

	private void finishThread() {
		this.finished = true;
		finishThreads();
	}

	/**
	 * The sampling loop checks this flag at its next sample; during the start-up wait it only
	 * changes the code of the timeout message.
	 */
	public void setCancelled() {
		isCannel = true;
	}
}

/*
 * Runs one ping off the main thread and hands the outcome to a Handler as a Bundle with the keys
 * SUCCESS, delay, loss and address. The constructor only stores its arguments. Running the task
 * calls Ping().pingTest in doInBackground, and the message is sent from there, so no result passes
 * through the AsyncTask return value, which is always null. SUCCESS is true on every path. Failure
 * shows up only as delay -1 and loss 100.
 */
package cn.com.prirarix.reyeehome.speedtest.utils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.com.prirarix.reyeehome.speedtest.common.PingResult;

public class PingTestLite extends AsyncTask<Void, Void, String> {
    private Handler handler;
    private String addr;
    private Integer pingCount;
    private Integer pingSize;
    private Integer pingTimeOut;

    public PingTestLite(Handler handler, String addr, Integer pingCount, Integer pingSize, Integer pingTimeOut) {
        this.handler = handler;
        this.addr = addr;
        this.pingCount = pingCount;
        this.pingSize = pingSize;
        this.pingTimeOut = pingTimeOut;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // pingTest takes count, timeout, size in that order, unlike the constructor's count, size,
        // timeout.
        PingResult pingResult = new Ping().pingTest(addr, pingCount, pingTimeOut, pingSize);

        // With no result at all, a failed ping is built by hand so the Bundle code below never
        // sees null.
        if (pingResult == null) {
            pingResult = new PingResult();
            pingResult.setDelay(-1.0f);
            pingResult.setLoss(100.0f);
            pingResult.setAddress(addr);
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("SUCCESS", true);
        // A null or negative delay always forces loss to 100, whatever loss was reported; for
        // example, delay -1 with loss 20 is sent as loss 100.
        if (pingResult.getDelay() != null) {
            bundle.putDouble("delay", pingResult.getDelay());
            if (pingResult.getDelay() < 0) {
                bundle.putDouble("loss", 100d);
            } else {
                bundle.putDouble("loss", pingResult.getLoss());
            }
        } else {
            bundle.putDouble("delay", -1d);
            bundle.putDouble("loss", 100d);
        }
        bundle.putString("address", addr);
        // The message carries no what code, so the receiving Handler must tell results apart by
        // the Bundle keys.
        Message msg = new Message();
        msg.setTarget(handler);
        msg.setData(bundle);
        msg.sendToTarget();
        return null;
    }
}

/*
 * Exposes a React Native module that keeps checking internet reachability in the background.
 * detectNetwork splits a comma-separated host list and pings every host at once on a fixed pool
 * with one thread per host. Each ping stores its result in a map shared with the loop thread and
 * guarded by the map's own lock. The loop polls that map until all hosts have reported, then emits
 * detectNetworkCallBack to JS, sleeps for period milliseconds and starts the next round.
 */
package cn.com.prirarix.reyeehome;

import cn.com.prirarix.reyeehome.speedtest.common.PingResult;
import cn.com.prirarix.reyeehome.speedtest.utils.Ping;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetectNetworkConnectModule extends ReactContextBaseJavaModule {

    /**
     * Used to reach the JS event emitter when a round completes.
     */
    private ReactApplicationContext mContext;
    /**
     * Created by each loop thread. startDetectNetwork submits its tasks to whatever pool this
     * field holds at that moment.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Holds the thread of the most recent call so that the next call can interrupt it.
     */
    private Thread detectThread;

    public static final String NAME = "RCTDetectNetworkConnect";
    public DetectNetworkConnectModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @ReactMethod
    public void detectNetwork(String demainList, Integer period, Integer times, Integer timeOut, Promise promise){
        // Each call ends the previous call's loop, then starts its own endless loop on a new thread
        // and replaces the shared fixedThreadPool field. A loop ends when interrupted or when an
        // exception is thrown, and then shuts its own pool down.
        if (detectThread != null) {
            detectThread.interrupt();
        }
        detectThread = new Thread(new Runnable() {
            // Maps each host to its PingResult. It is filled by the pool tasks, read by the loop,
            // and every access synchronizes on the map itself.
            private HashMap<String,PingResult> pingReulst = new HashMap<>();
            @Override
            public void run() {
                // For example, "a.com,b.com" yields two hosts and a pool of two threads, so both
                // pings run concurrently.
                String[] demains = demainList.split(",");
                //初始化线程池
                fixedThreadPool = Executors.newFixedThreadPool(demains.length);
                ExecutorService pool = fixedThreadPool;
                //获取网络检测的并发网址个数
                Integer demainsLen = demains.length;
                try{
                    do {
                        //请求所有网址的ping检测
                        detectNetwork(demains, times, timeOut);
                        // Checks happen at 0, 500, … 3000 ms, which is seven checks or about 3.5
                        // s. If not every host has reported by then, the round emits no event and
                        // the next round clears the map.
                        int waited = 0;
                        do{
                            synchronized (pingReulst){
                                // The map is keyed by host name, so a list that repeats a host
                                // never reaches this count and emits no event.
                                if (pingReulst.size() >= demainsLen){
                                    //根据所有网址检测的进行判断网络状态
                                    parsePingResult();
                                    break;
                                }
                            }
                            // An interrupt from a later call makes this sleep, or the period
                            // sleep, throw InterruptedException. The catch then ends the loop.
                            Thread.sleep(500);
                            waited += 500;
                        }while(waited < 3500);
                        //测试周期
                        Thread.sleep(period);
                    }while(true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The local pool is shut down because the field may already hold a newer call's
                // pool.
                pool.shutdownNow();
            }

            /**
             * 开启一个线程用于检测指定的个demain,完成结果填充pingResult
             * @param demain
             * @param times
             * @param timeOut
             */
            private void startDetectNetwork(String demain,Integer times, Integer timeOut){
                fixedThreadPool.execute(new Runnable(){
                    @Override
                    public void run() {
                        Ping ping = new Ping();
                        // Each call creates its own Ping, so no Ping instance is shared between
                        // pool threads.
                        PingResult pingResult = ping.pingTest(demain,times,timeOut,64);
                        synchronized (pingReulst){
                            pingReulst.put(demain,pingResult);
                        }
                    }
                });

            }

            /**
             * 为网址表中的所有地址开启线程进行ping测试
             * @param demains
             */
            private void detectNetwork(String[] demains,Integer times, Integer timeOut){
                synchronized (pingReulst){
                    // Clearing the map makes the size check count only this round's replies.
                    pingReulst.clear();
                }
                for (int i = 0;i<demains.length;i++){
                    String demain = demains[i];
                    startDetectNetwork(demain,times,timeOut);
                }
            }

            /**
             * 解析ping的结果
             */
            private void parsePingResult(){
                // A host counts as reachable if its result is non-null and its loss is not 100.
                // One such host is enough. An empty map yields false.
                boolean isConnetInterNet = false;
                synchronized (pingReulst){
                    Iterator<String> keys = pingReulst.keySet().iterator();
                    while(keys.hasNext()){
                        String key = keys.next();
                        PingResult result = pingReulst.get(key);
                        if (result == null || result.getLoss() == 100){
                            continue;
                        }
                        isConnetInterNet = true;
                        break;
                    }

                }
                //判断结果为是否能访问网络，则返回给js层检测结果
                WritableMap params = Arguments.createMap();
                params.putBoolean("isConnetInterNet",isConnetInterNet);
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                        emit("detectNetworkCallBack", params);
            }


        });
        detectThread.start();

    }

    @Override
    public String getName() {
        return NAME;
    }
}

/*
 * Lets React Native JavaScript change app-level system behaviour: it can bring MainActivity back
 * to the foreground, bind the process's network traffic to a Wi-Fi network, and check whether an
 * image is mostly one colour. The module registers as a lifecycle listener, so while
 * setDismissWifi has set the flag, every host pause pulls the app back to the front. Both the bind
 * and release paths of the Wi-Fi binding share the one NetworkCallback stored in a field.
 */
package cn.com.prirarix.reyeehome;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import cn.com.prirarix.reyeehome.utils.SystemHelper;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// 系统相关的API
public class SystemModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Current Wi-Fi request callback; null before the first request and after a release on API 23
     * and above.
     */
    ConnectivityManager.NetworkCallback networkCallback;
    private Context mContext;
    /**
     * When true, onHostPause brings MainActivity back to the front; false until setDismissWifi
     * changes it.
     */
    private boolean isDismiss = false;

    public SystemModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mContext = reactContext;
        // Registering here lets onHostResume, onHostPause and onHostDestroy reach this module.
        reactContext.addLifecycleEventListener(this);
    }

    @Override
    public String getName() {
        return "SystemModule";
    }

    @ReactMethod
    public void dismissWifi(){
        SystemHelper.bringAppToFront(mContext, MainActivity.class);
    }

    @ReactMethod
    public void setDismissWifi(boolean open){
        isDismiss = open;
    }

    @ReactMethod
    public void setNetWorkWifi(boolean isOpen) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(isOpen){
            // The Wi-Fi request is made only on API 21 and above; on older versions an open
            // request does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest.Builder builder = new NetworkRequest.Builder();
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); //只请求WiFi传输类型的网络
                NetworkRequest request = builder.build();
                // A second call replaces the earlier request.
                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // Once a Wi-Fi network is available, the process's traffic is bound to it,
                        // through bindProcessToNetwork on API 23 and above and through the older
                        // static call before that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // 判断SDK版本>=23
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);
            }
        }else{
            // Release runs only on API 23 and above: it unregisters the callback, clears the field
            // and passes null to remove the process binding.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.M) {
                if (networkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                    networkCallback = null;
                }
                connectivityManager.bindProcessToNetwork(null);
            }
        }
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {
      if(isDismiss){
          SystemHelper.bringAppToFront(mContext, MainActivity.class);
      }
    }

    @Override
    public void onHostDestroy() {

    }
    /**
     * Reports true through successCallback once any single pixel colour covers at least fileSize
     * times the pixel count. It counts colours in a map and stops at the first colour to reach
     * that threshold.
     */
    @ReactMethod
    public void checkWhitePix(String path,double fileSize , Callback successCallback, Callback errorCallback) {

        Bitmap bitmap = null;
          try {

             // A load failure is only logged here; it leaves bitmap null, which the check below
             // reports through errorCallback.
             bitmap=MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), Uri.parse(path));

              }catch (IOException e){

             e.printStackTrace();

              }

        if (bitmap == null) {
            Log.e("SystemModule", "bitmap is null!");
            errorCallback.invoke("bitmap is null!");
            return;
        }
        Map<Integer, Integer> map = new HashMap<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixel;
        int count;
        // Threshold in pixels, truncated by the int cast; e.g. a 100 × 100 image with fileSize 0.9
        // gives 9000.
        int size = (int)(width * height * fileSize);
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                pixel = bitmap.getPixel(w, h);
                // A colour's first sighting stores 1 without comparing it to size, so the
                // threshold is checked only from that colour's second occurrence on.
                if (map.containsKey(pixel)) {
                    count = map.get(pixel) + 1;
                    if (count >= size) {
                        successCallback.invoke(true);
                        return;
                    } else {
                        map.put(pixel, count);
                    }
                } else {
                    map.put(pixel, 1);
                }
            }
        }
        successCallback.invoke(false);
    }
}

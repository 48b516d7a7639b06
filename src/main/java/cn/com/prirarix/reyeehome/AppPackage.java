/*
 * Registers with React Native the five native modules JS can call and the one view manager for the
 * house map. MainApplication hands this package to its ReactNativeHost, which calls both factory
 * methods with the same application context.
 */
package cn.com.prirarix.reyeehome;

import cn.com.prirarix.reyeehome.view.houseview.HouseMapViewManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules and the house-map view manager, as JS reaches them.
 */
public class AppPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds a new instance of every module, all sharing reactContext; the list from
        // Arrays.asList has a fixed size.
        return Arrays.<NativeModule>asList(
                new SystemModule(reactContext),
                new ThirdSdkModule(reactContext),
                new DetectNetworkConnectModule(reactContext),
                new PingTestModule(reactContext),
                new SpeedTestModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new HouseMapViewManager());
    }
}

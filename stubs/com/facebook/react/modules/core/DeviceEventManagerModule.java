/*
 * Stand-in for React Native's DeviceEventManagerModule (React Native's bridge can't run on a JVM):
 * RCTDeviceEventEmitter.emit hands an event to the JavaScript side.
 */
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}

/*
 * Stand-in for React Native's RCTEventEmitter (React Native's bridge can't run on a JVM): a view's
 * events to the JavaScript side.
 */
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface RCTEventEmitter extends JavaScriptModule {
    void receiveEvent(int targetTag, String eventName, WritableMap event);
}

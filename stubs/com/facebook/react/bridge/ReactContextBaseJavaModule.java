/*
 * Stand-in for React Native's ReactContextBaseJavaModule (React Native's bridge can't run on a
 * JVM): the base of the app's native modules.
 */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}

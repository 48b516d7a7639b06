/*
 * Stand-in for React Native's ThemedReactContext (React Native's runtime can't run on a JVM): the
 * context a view manager's views are made with.
 */
package com.facebook.react.uimanager;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public class ThemedReactContext extends ReactContext {

    public ThemedReactContext(ReactContext reactContext, Context base) {
        super(base);
    }
}

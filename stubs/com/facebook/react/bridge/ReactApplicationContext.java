/*
 * Stand-in for React Native's ReactApplicationContext (React Native's bridge can't run on a JVM).
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}

/*
 * Stand-in for React Native's ReactApplication (React Native's runtime can't run on a JVM).
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}

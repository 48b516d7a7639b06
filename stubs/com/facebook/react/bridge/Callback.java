/*
 * Stand-in for React Native's Callback (React Native's bridge can't run on a JVM).
 */
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}

/*
 * Stand-in for React Native's JavaScriptModule (React Native's bridge can't run on a JVM): an
 * interface whose calls go to the JavaScript side.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}

/*
 * Stand-in for React Native's SimpleViewManager (React Native's runtime can't run on a JVM).
 */
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}

/*
 * Stand-in for React Native's WritableMap (React Native's bridge can't run on a JVM): a plain Java
 * map that prints as JSON.
 */
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;

public class WritableMap extends LinkedHashMap<String, Object> {

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putMap(String key, WritableMap value) {
        put(key, value);
    }

    public void putArray(String key, WritableArray value) {
        put(key, value);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

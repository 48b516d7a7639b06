/*
 * Stand-in for React Native's WritableArray (React Native's bridge can't run on a JVM): a plain
 * Java list that prints as JSON.
 */
package com.facebook.react.bridge;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class WritableArray extends ArrayList<Object> {

    public void pushMap(WritableMap map) {
        add(map);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * the base of every message, which only knows its direction.
 */
package com.zhuge.analysis.deepshare.protocol;

public class ServerMessage {
    protected int direction;
}

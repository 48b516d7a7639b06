/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * the answer to a ClearUsageMessage, which tells its listener only of a failure.
 */
package com.zhuge.analysis.deepshare.protocol.httprespmessages;

import com.zhuge.analysis.deepshare.protocol.ServerHttpRespJsonMessage;
import com.zhuge.analysis.deepshare.protocol.httpsendmessages.ClearUsageMessage;

import org.json.JSONObject;

public class ClearUsageRespMessage extends ServerHttpRespJsonMessage {
    public ClearUsageRespMessage(ClearUsageMessage message) {
        super(message);
    }

    public void getPayload(JSONObject obj) {
    }

    /** The listener is read now: it was still null when this response was built. */
    public void processResponse() {
        if (!isOk()) {
            ((ClearUsageMessage) getMessage()).getListener().onFailed(getError());
        }
    }
}

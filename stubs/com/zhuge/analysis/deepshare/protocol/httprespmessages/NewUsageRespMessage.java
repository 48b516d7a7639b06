/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * reads the usage counts of the answer and tells the NewUsageMessage's listener.
 */
package com.zhuge.analysis.deepshare.protocol.httprespmessages;

import com.zhuge.analysis.deepshare.protocol.ServerHttpRespJsonMessage;
import com.zhuge.analysis.deepshare.protocol.httpsendmessages.NewUsageMessage;
import com.zhuge.analysis.listeners.NewUsageFromMeListener;

import org.json.JSONObject;

public class NewUsageRespMessage extends ServerHttpRespJsonMessage {
    private int newInstall;
    private int newOpen;

    public NewUsageRespMessage(NewUsageMessage message) {
        super(message);
    }

    public void getPayload(JSONObject obj) {
        newInstall = obj.optInt("new_install");
        newOpen = obj.optInt("new_open");
    }

    /** The listener is read now: it was still null when this response was built. */
    public void processResponse() {
        NewUsageFromMeListener listener = ((NewUsageMessage) getMessage()).getListener();
        if (isOk()) {
            listener.onNewUsageFromMe(newInstall, newOpen);
        } else {
            listener.onFailed(getError());
        }
    }
}

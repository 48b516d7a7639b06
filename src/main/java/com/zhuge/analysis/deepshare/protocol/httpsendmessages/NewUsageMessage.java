/*
 * GET request to the same dsusages path that ClearUsageMessage deletes, with an empty JSON object
 * as its body. The paired NewUsageRespMessage is built around this request and can reach the
 * NewUsageFromMeListener through getListener.
 */
package com.zhuge.analysis.deepshare.protocol.httpsendmessages;

import android.content.Context;

import com.zhuge.analysis.deepshare.Configuration;
import com.zhuge.analysis.deepshare.protocol.ServerHttpRespMessage;
import com.zhuge.analysis.deepshare.protocol.ServerHttpSendJsonMessage;
import com.zhuge.analysis.deepshare.protocol.httprespmessages.NewUsageRespMessage;
import com.zhuge.analysis.listeners.NewUsageFromMeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class NewUsageMessage extends ServerHttpSendJsonMessage {
	public NewUsageMessage(Context context, NewUsageFromMeListener newUsageFromMeListener) {
		super(context);
		this.listener = newUsageFromMeListener;
	}
	/**
	 * Set after super(context) returns, so it is still null if read while the superclass
	 * constructor calls buildResponse.
	 */
	private NewUsageFromMeListener listener;

	public JSONObject getJSONObject(Configuration config) throws JSONException {
		return new JSONObject();
	}

	public NewUsageFromMeListener getListener() {
		return this.listener;
	}

	public ServerHttpRespMessage buildResponse() {
		return new NewUsageRespMessage(this);
	}

	/**
	 * Built fresh on each call from Configuration, so it reflects the key and ID set at send time.
	 */
	public String getUrlPath() {
		return "dsusages/" + Configuration.getInstance().getAppKey() + "/" + Configuration.getInstance().getUniqueID();
	}

    @Override
    public String getMethod() {
        return "GET";
    }
}

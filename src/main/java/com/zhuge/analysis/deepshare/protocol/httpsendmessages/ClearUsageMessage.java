/*
 * DELETE request sending an empty JSON object to a dsusages path made from the configured app key
 * and unique ID. Its response is a ClearUsageRespMessage that wraps this request, which can reach
 * the failure listener through getListener.
 */
package com.zhuge.analysis.deepshare.protocol.httpsendmessages;

import android.content.Context;

import com.zhuge.analysis.deepshare.Configuration;
import com.zhuge.analysis.deepshare.protocol.ServerHttpRespMessage;
import com.zhuge.analysis.deepshare.protocol.ServerHttpSendJsonMessage;
import com.zhuge.analysis.deepshare.protocol.httprespmessages.ClearUsageRespMessage;
import com.zhuge.analysis.listeners.DSFailListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearUsageMessage extends ServerHttpSendJsonMessage {
	public ClearUsageMessage(Context context, DSFailListener dsFailListener) {
		super(context);
		this.listener = dsFailListener;
	}
	/**
	 * Assigned only after super(context) returns, so code run during the superclass constructor
	 * sees it as null.
	 */
	private DSFailListener listener;

	public JSONObject getJSONObject(Configuration config) throws JSONException {
		return new JSONObject();
	}

	public DSFailListener getListener() {
		return this.listener;
	}

	public ServerHttpRespMessage buildResponse() {
		return new ClearUsageRespMessage(this);
	}

	/**
	 * Reads the Configuration singleton on every call. For example, app key k and ID u give
	 * dsusages/k/u.
	 */
	public String getUrlPath() {
		return "dsusages/" + Configuration.getInstance().getAppKey() + "/" + Configuration.getInstance().getUniqueID();
	}

	@Override
	public String getMethod() {
		return "DELETE";
	}
}

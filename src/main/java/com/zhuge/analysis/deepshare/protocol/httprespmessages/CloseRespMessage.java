/*
 * Response to a session-close request. getPayload ignores the body's JSON, and processResponse
 * only logs that the session closed.
 */
package com.zhuge.analysis.deepshare.protocol.httprespmessages;

import com.zhuge.analysis.deepshare.protocol.ServerHttpRespJsonMessage;
import com.zhuge.analysis.deepshare.protocol.ServerHttpSendJsonMessage;
import com.zhuge.analysis.deepshare.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseRespMessage extends ServerHttpRespJsonMessage {
	public CloseRespMessage(ServerHttpSendJsonMessage message) {
		super(message);
	}

	/**
	 * Intentionally empty: no data from the close reply is kept.
	 */
	public void getPayload(JSONObject obj) throws JSONException {
	}

	public void processResponse() {
		Log.i("DeepShareImpl", "DeepShare session closed");
	}
}

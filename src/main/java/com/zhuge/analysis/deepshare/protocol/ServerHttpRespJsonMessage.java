/*
 * Turns a raw HTTP response body into JSON for subclasses. receive decodes the bytes as UTF-8 and,
 * for a client bad request, uses the raw text as the error. Otherwise it parses the body and hands
 * a JSONObject to the abstract getPayload hook, then passes the outcome to setError.
 */
package com.zhuge.analysis.deepshare.protocol;

import com.zhuge.analysis.deepshare.utils.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class ServerHttpRespJsonMessage extends ServerHttpRespMessage {

	private JSONObject obj = null;
	
	public ServerHttpRespJsonMessage(ServerHttpSendJsonMessage message) {
		super(message);
	}

	public abstract void getPayload(JSONObject obj) throws JSONException;
	
	/**
	 * Does nothing unless isOk() holds. A null body gives the connectivity error, and a JSON or
	 * decoding failure is logged and gives the generic retry message.
	 */
	public void receive(byte[] data) {
		if (isOk()) {
			if ((data == null)) {
				setError("Cannot access server. Please check your network connectivity.");
				return;
			}

			String errMsg = null;
			try {
				// An empty body skips parsing and getPayload, so errMsg stays null when setError
				// is called.
				if (data.length == 0)
				{
				} else {
					String jsonString = new String(data, "UTF-8");
					if (isClientBadRequest()) {
						errMsg = jsonString;
					} else {
						Object jsonToken = new JSONTokener(jsonString)
								.nextValue();
						// Only the first JSON value is read. An array or scalar body still calls
						// getPayload, but with an empty object, and obj stays null.
						if ((jsonToken != null)
								&& ((jsonToken instanceof JSONObject))) {
							this.obj = ((JSONObject) jsonToken);
							getPayload(this.obj);
						} else {
							getPayload(new JSONObject());
						}
					}
				}
			} catch (JSONException e) {
				Log.e("ServerHttpRespJsonMessage", e.toString());
				errMsg = "Server communication error. Please retry it later.";
			} catch (UnsupportedEncodingException e) {
				Log.e("ServerHttpRespJsonMessage", e.toString());
				errMsg = "Server communication error. Please retry it later.";
			}

			setError(errMsg);
		}
	}
	
	/**
	 * Shows the parsed body only when it was a JSON object.
	 */
	public String toString() {
		if (this.obj != null) {
			return this.obj.toString();
		}
		return super.toString();
	}
}

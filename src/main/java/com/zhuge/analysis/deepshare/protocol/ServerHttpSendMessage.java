/*
 * Base for outgoing HTTP requests. Each constructor sets direction 1 and calls the subclass's
 * buildResponse, so the paired response object exists before any subclass constructor body runs.
 * Optional credentials become a Basic Authorization header when setRequestProperty is called.
 */
package com.zhuge.analysis.deepshare.protocol;

import com.zhuge.analysis.listeners.utils.Base64;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public abstract class ServerHttpSendMessage extends ServerMessage {
	private String username = null;
	private String password = null;
	/**
	 * Created during construction by buildResponse and returned by getResponse.
	 */
	ServerHttpRespMessage response;

	public ServerHttpSendMessage() {
		init();
	}

	public ServerHttpSendMessage(String username, String password) {
		init();
		this.username = username;
		this.password = password;
	}

	private void init() {
		this.direction = 1;
		this.response = buildResponse();
	}

	public abstract ServerHttpRespMessage buildResponse();

	public abstract int send(OutputStream paramOutputStream);

	public abstract String getUrlPath();

    public abstract String getMethod();

	public abstract boolean prepare();

	/**
	 * Adds the header only when both username and password are non-empty. For example, user "a"
	 * and password "b" become the UTF-8 bytes of "a:b", which are Base64-encoded after "Basic ".
	 */
	public void setRequestProperty(HttpURLConnection connection) {
		if ((this.username != null) && (this.username.length() > 0)
				&& (this.password != null) && (this.password.length() > 0)) {
			try {
				byte[] bytes = (this.username + ":" + this.password)
						.getBytes("utf-8");
				connection.setRequestProperty("Authorization",
						"Basic " + new String(Base64.encode(bytes, 2), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public ServerHttpRespMessage getResponse() {
		return this.response;
	}
}

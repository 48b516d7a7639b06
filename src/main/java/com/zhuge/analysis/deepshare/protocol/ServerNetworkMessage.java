/*
 * Message with direction 3 whose receive-retry limit is Integer.MAX_VALUE.
 */
package com.zhuge.analysis.deepshare.protocol;

public class ServerNetworkMessage extends ServerMessage {
	public ServerNetworkMessage() {
		this.direction = 3;
	}

	public int getRecvRetry() {
		return Integer.MAX_VALUE;
	}
}

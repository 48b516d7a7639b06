/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * the answer to a send message. The sender sets the HTTP status and hands the body to receive;
 * processResponse then tells the message's listener.
 */
package com.zhuge.analysis.deepshare.protocol;

public abstract class ServerHttpRespMessage extends ServerMessage {
    private final ServerHttpSendMessage message;
    private int statusCode;
    private String error;

    public ServerHttpRespMessage(ServerHttpSendMessage message) {
        this.message = message;
    }

    public abstract void receive(byte[] data);

    public abstract void processResponse();

    public ServerHttpSendMessage getMessage() {
        return message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** True while no error has been set. */
    public boolean isOk() {
        return error == null;
    }

    public boolean isClientBadRequest() {
        return statusCode == 400;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}

/*
 * Stand-in for the DeepShare part of the Zhuge analytics SDK (not served by any registry here):
 * a send message whose body is a JSON object.
 */
package com.zhuge.analysis.deepshare.protocol;

import android.content.Context;

import com.zhuge.analysis.deepshare.Configuration;
import com.zhuge.analysis.deepshare.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ServerHttpSendJsonMessage extends ServerHttpSendMessage {
    protected final Context context;

    public ServerHttpSendJsonMessage(Context context) {
        super();
        this.context = context;
    }

    public abstract JSONObject getJSONObject(Configuration config) throws JSONException;

    /** Writes the JSON body as UTF-8 and returns its length in bytes, or -1 if it could not. */
    public int send(OutputStream out) {
        try {
            byte[] body = getJSONObject(Configuration.getInstance()).toString().getBytes("UTF-8");
            out.write(body);
            return body.length;
        } catch (JSONException | IOException e) {
            Log.e("ServerHttpSendJsonMessage", e.toString());
            return -1;
        }
    }

    /** Ready once the analytics SDK has been given its app key. */
    public boolean prepare() {
        return Configuration.getInstance().getAppKey() != null;
    }
}

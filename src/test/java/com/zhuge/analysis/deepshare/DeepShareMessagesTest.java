/*
 * Checks the DeepShare usage messages against a recording listener. NewUsageMessage and
 * ClearUsageMessage are expected to build GET and DELETE paths from the app key and this device's
 * ANDROID_ID, and each should write an empty JSON object as its body. Replies are pushed through
 * each message's response by answer(), and the test reads back what reached the listener as counts
 * or failure text. In the first test, start() and initThirdSdk run before any message is built,
 * because the expected paths carry the key given there.
 */
package com.zhuge.analysis.deepshare;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import cn.com.prirarix.reyeehome.AppTestBase;
import cn.com.prirarix.reyeehome.ThirdSdkModule;

import com.zhuge.analysis.deepshare.protocol.ServerHttpRespMessage;
import com.zhuge.analysis.deepshare.protocol.ServerHttpSendMessage;
import com.zhuge.analysis.deepshare.protocol.httpsendmessages.ClearUsageMessage;
import com.zhuge.analysis.deepshare.protocol.httpsendmessages.NewUsageMessage;
import com.zhuge.analysis.listeners.NewUsageFromMeListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class DeepShareMessagesTest extends AppTestBase {
    /**
     * Collects every listener call as text, so an empty string after answer() means the listener
     * was never called.
     */
    private final StringBuilder told = new StringBuilder();
    private final NewUsageFromMeListener listener = new NewUsageFromMeListener() {
        public void onNewUsageFromMe(int newInstall, int newOpen) {
            told.append(newInstall).append('/').append(newOpen);
        }

        public void onFailed(String reason) {
            told.append("failed: ").append(reason);
        }
    };

    @Test
    public void usageMessagesAskAndClearThisDevicesUsage() throws Exception {
        start();
        this.<ThirdSdkModule>module("ThirdSdkModule").initThirdSdk("http://127.0.0.1:1/", "key1");
        String id = "9774d56d682e549c"; // Robolectric gives the device no ANDROID_ID of its own
        Settings.Secure.putString(reactContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
        NewUsageMessage ask = new NewUsageMessage(reactContext(), listener);
        ClearUsageMessage clear = new ClearUsageMessage(reactContext(), listener);
        assertEquals("GET dsusages/key1/" + id, ask.getMethod() + " " + ask.getUrlPath());
        assertEquals("DELETE dsusages/key1/" + id, clear.getMethod() + " " + clear.getUrlPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ask.send(out);
        clear.send(out);
        // Each send writes its own "{}", so the two bodies sit back to back in the one stream.
        assertEquals("{}{}", out.toString("UTF-8"));

        assertEquals("3/5", answer(ask, 200, "{\"new_install\":3,\"new_open\":5}"));
        // ClearUsageRespMessage tells its listener only when an error is set, so a successful
        // clear leaves nothing recorded.
        assertEquals("", answer(clear, 200, "{}"));

        final StringBuilder header = new StringBuilder();
        // Every abstract method is given a dummy body so that only setRequestProperty does real
        // work; its expected header is compared as it stands.
        new ServerHttpSendMessage("user", "pw") {
            public ServerHttpRespMessage buildResponse() { return null; }
            public int send(OutputStream out) { return 0; }
            public String getUrlPath() { return null; }
            public String getMethod() { return null; }
            public boolean prepare() { return true; }
        }.setRequestProperty(new HttpURLConnection(null) {
            public void setRequestProperty(String key, String value) { header.append(key + ": " + value); }
            public void connect() { }
            public void disconnect() { }
            public boolean usingProxy() { return false; }
        });
        assertEquals("Authorization: Basic dXNlcjpwdw==", header.toString());
    }

    @Test
    public void otherAnswersReachTheListenerAsCountsOrFailure() {
        Context app = RuntimeEnvironment.getApplication();
        // A JSON array and an empty body are both expected to come back as zero counts, not as a
        // failure.
        assertEquals("0/0", answer(new NewUsageMessage(app, listener), 200, "[1,2]"));
        assertEquals("0/0", answer(new NewUsageMessage(app, listener), 200, ""));
        assertEquals("failed: no such app",
                answer(new ClearUsageMessage(app, listener), 400, "no such app"));
        // A null body is expected to be reported as a connectivity failure, while malformed JSON
        // is expected to be reported as a communication error.
        assertEquals("failed: Cannot access server. Please check your network connectivity.",
                answer(new NewUsageMessage(app, listener), 200, null));
        assertEquals("failed: Server communication error. Please retry it later.",
                answer(new NewUsageMessage(app, listener), 200, "{oops"));
    }

    /** Hands the answer to the message's response as a sender does and returns what the listener was told. */
    private String answer(ServerHttpSendMessage message, int status, String body) {
        // Cleared first, so each answer returns only the calls made for this one reply.
        told.setLength(0);
        ServerHttpRespMessage response = message.getResponse();
        response.setStatusCode(status);
        response.receive(body == null ? null : body.getBytes(StandardCharsets.UTF_8));
        response.processResponse();
        return told.toString();
    }
}

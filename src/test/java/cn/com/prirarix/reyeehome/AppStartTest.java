/*
 * Robolectric tests that start MainActivity through AppTestBase and check what the native side
 * hands to JS. They cover the modules and view manager present after start, the events for a push
 * click or a link launch, an event sent before any React context exists, the fixed font scale, and
 * module answers through callbacks. Events are read back by name from the list that the base class
 * fills; each test starts its own activity.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.com.prirarix.reyeehome.view.houseview.HouseMapViewManager;
import cn.com.prirarix.reyeehome.wxapi.WXEntryActivity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ViewManager;
import com.zhuge.analysis.deepshare.Configuration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

public class AppStartTest extends AppTestBase {
    /**
     * Push payload used as the intent's data on cold start, and then as the "JMessageExtra" extra
     * on newIntent with msg_id 7 changed to 8. The expected deep link shows rom_type 2 arriving as
     * the string "2" in whichPushSDK.
     */
    private static final String PUSH = "{\"msg_id\":\"7\",\"rom_type\":2,\"n_title\":\"Hi\",\"n_content\":\"Body\",\"n_extras\":\"{}\"}";

    /**
     * Last arguments passed to the callback from keep(); each answer overwrites the one before.
     */
    private Object[] answer;

    /**
     * The tests read answer right after the module call, so they rely on the module calling back
     * before it returns.
     */
    private Callback keep() {
        return args -> answer = args;
    }

    @Test
    public void startCreatesTheModulesAndTheViewManagerAndShowsTheSplash() {
        start();
        for (String name : new String[]{"SystemModule", "ThirdSdkModule", "RCTDetectNetworkConnect", "RCTPingTest", "RCTSpeedTest"}) {
            assertNotNull(name, module(name));
        }
        List<ViewManager> managers = controller.get().getReactInstanceManager()
                .getOrCreateViewManagers((ReactApplicationContext) reactContext());
        // The house map manager is expected first in the list of view managers.
        assertTrue(managers.get(0) instanceof HouseMapViewManager);
        // After start's idle, the splash dialog is expected to still be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushClickSendsDeepLinkOnColdStartAndOnNewIntent() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(PUSH)));
        WritableMap event = eventsNamed("jdeeplink").get(0);
        assertEquals("{\"msgId\":\"7\",\"whichPushSDK\":\"2\",\"title\":\"Hi\",\"content\":\"Body\",\"extra\":\"{}\"}", event.toString());
        // A push launch must not also produce a webEvent.
        assertTrue(eventsNamed("webEvent").isEmpty());

        // On a new intent the payload comes as an extra rather than as the intent's data, and it
        // yields a second jdeeplink.
        controller.newIntent(new Intent().putExtra("JMessageExtra", PUSH.replace("\"7\"", "\"8\"")));
        assertEquals("8", eventsNamed("jdeeplink").get(1).get("msgId"));
    }

    @Test
    public void webLinkLaunchSendsItsNameAndNoDeepLink() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("reyeehome://open?name=Kitchen")));
        assertEquals("{\"name\":\"Kitchen\"}", eventsNamed("webEvent").get(0).toString());
        assertTrue(eventsNamed("jdeeplink").isEmpty());
        // A link with no name query sends nothing, so the webEvent count stays at 1.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("reyeehome://open")));
        assertEquals(1, eventsNamed("webEvent").size());
    }

    @Test
    public void eventBeforeTheReactContextExistsIsRetried() {
        // Built but not set up, so no React context exists yet when the event is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.sendEvent("later", new WritableMap());
        assertTrue(eventsNamed("later").isEmpty());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The held event is expected within 400 ms of looper time after a set-up activity has
        // created the context.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, eventsNamed("later").size());
    }

    @Test
    public void fontScaleStaysOne() {
        // A system font scale of 1.5 must come out as 1 in the activity's configuration.
        RuntimeEnvironment.setFontScale(1.5f);
        assertEquals(1f, start().getResources().getConfiguration().fontScale, 0f);
    }

    @Test
    public void initThirdSdkHandsTheAppKeyToDeepShare() {
        start();
        ((ThirdSdkModule) module("ThirdSdkModule")).initThirdSdk("http://127.0.0.1:1/up", "key1");
        assertEquals("key1", Configuration.getInstance().getAppKey());
    }

    @Test
    public void mobileModeAndPushIdAnswerTheCallback() {
        // Set before start so that getMobileMode reports this model.
        ShadowBuild.setModel("Acme X1");
        start();
        SpeedTestModule speedTest = module("RCTSpeedTest");
        speedTest.getMobileMode(keep());
        assertEquals("Acme X1", answer[0]);
        speedTest.getJgInfo(keep());
        // Under Robolectric getJgInfo answers with null as its first argument.
        assertNull(answer[0]);
    }

    @Test
    public void weChatCallbackIsHandedOnAndTheActivityFinishes() {
        // A callback intent with command type 1. The entry activity passes it on, logging one line
        // under WeChatModule, and finishes itself.
        Intent callback = new Intent().putExtra("_wxapi_command_type", 1);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(1, ShadowLog.getLogsForTag("WeChatModule").size());
    }
}

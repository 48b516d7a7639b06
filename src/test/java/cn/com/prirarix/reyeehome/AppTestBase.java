package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as Android does and plays the JS side: every event sent to JS is kept. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Events in arrival order: name, then the map sent with it. */
    protected final List<Object[]> events = new ArrayList<>();
    protected ActivityController<MainActivity> controller;

    @Before
    public void listenAsJs() {
        ReactContext.setJSReceiver((module, method, args) -> {
            // emit(name, data) and, for a view's events, receiveEvent(tag, name, data)
            int at = method.equals("receiveEvent") ? 1 : 0;
            synchronized (events) {
                events.add(new Object[]{args[at], args[at + 1]});
            }
        });
    }

    @After
    public void stopListening() {
        ReactContext.setJSReceiver(null);
    }

    protected MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    protected ReactContext reactContext() {
        return controller.get().getReactInstanceManager().getCurrentReactContext();
    }

    @SuppressWarnings("unchecked")
    protected <T> T module(String name) {
        return (T) reactContext().getNativeModule(name);
    }

    /** The events of that name received so far. */
    protected List<WritableMap> eventsNamed(String name) {
        List<WritableMap> found = new ArrayList<>();
        synchronized (events) {
            for (Object[] event : events) {
                if (event[0].equals(name)) {
                    found.add((WritableMap) event[1]);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the count-th event of that name arrives. */
    protected WritableMap awaitEvent(String name, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (eventsNamed(name).size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        List<WritableMap> found = eventsNamed(name);
        assertNotNull("no event " + name, found.size() >= count ? found.get(count - 1) : null);
        return found.get(count - 1);
    }

    protected WritableMap awaitEvent(String name, long timeoutMs) throws InterruptedException {
        return awaitEvent(name, 1, timeoutMs);
    }
}

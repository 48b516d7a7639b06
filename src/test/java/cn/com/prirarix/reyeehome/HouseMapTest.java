/*
 * Tests the house map view in two ways. Through HouseMapExampleHost it draws and touches the view
 * that the app's manager builds from props and reads the events sent to JS. It also drives
 * RouterView and RadioView directly against a fixed wall layout. HOUSE and ROUTERS are the shared
 * layout. props builds the manager's props, and position reads a device's position from the latest
 * onRouterIndex event.
 */
package cn.com.prirarix.reyeehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.com.prirarix.reyeehome.view.houseview.Point;
import cn.com.prirarix.reyeehome.view.houseview.RadioView;
import cn.com.prirarix.reyeehome.view.houseview.RouterView;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterOnClickListener;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HouseMapTest extends AppTestBase {
    // A 300x300 dp square at (10, 10) and an inner wall down from the top at x = 160 to y = 200.
    static final String HOUSE = "[[{x:10,y:10},{x:310,y:10},{x:310,y:310},{x:10,y:310},{x:10,y:10}],"
            + "[{x:160,y:10},{x:160,y:200}]]";
    /**
     * Two devices: A1 at (80, 80) in the left room and B2, rotated 90, at (240, 260) in the right
     * part.
     */
    static final String ROUTERS = "[{sn:'A1',productClass:'ROUTER',aliasName:'Living',position:{x:80,y:80}},"
            + "{sn:'B2',productClass:'AP',aliasName:'Bedroom',rotate:90,position:{x:240,y:260}}]";

    private JSONObject props(boolean move) {
        JSONObject props = new JSONObject();
        props.put("houseData", HOUSE);
        props.put("routerData", ROUTERS);
        props.put("houseSize", 100);
        props.put("routerSize", 8);
        // Whether devices may be dragged; the last block of the first test checks the false case.
        props.put("routerMove", move);
        return props;
    }

    /**
     * Uses the newest onRouterIndex event, so it reflects the most recent report after a drag.
     */
    private String position(int index) {
        List<WritableMap> found = eventsNamed("onRouterIndex");
        List<?> routers = (List<?>) found.get(found.size() - 1).get("router");
        return ((WritableMap) routers.get(index)).get("position").toString();
    }

    @Test
    public void dragsADeviceInsideTheWallsAndTellsJs() throws Exception {
        start();
        HouseMapExampleHost map = new HouseMapExampleHost(reactContext());
        Bitmap bitmap = map.show(props(true), 320, 320, File.createTempFile("house", ".png").getPath());
        // 100 px from the router: straight down through no wall, and to the right through the inner wall
        assertTrue(Color.red(bitmap.getPixel(180, 80)) > Color.red(bitmap.getPixel(80, 180)) + 40);
        // The point below the router is not plain white either, so the heat map is drawn there.
        assertTrue(Color.red(bitmap.getPixel(80, 180)) < 255);

        // The press lands near A1 and drops it at (120, 150), inside the walls. B2 keeps its
        // place, and JS gets onRouterClick for A1 and at least one onRouterHint.
        map.touch("down", 90, 70);
        map.touch("move", 120, 150);
        map.touch("up", 120, 150);
        assertEquals("{\"x\":120,\"y\":150}", position(0));
        assertEquals("{\"x\":240,\"y\":260}", position(1));
        assertEquals("A1", eventsNamed("onRouterClick").get(0).get("sn"));
        assertFalse(eventsNamed("onRouterHint").isEmpty());

        // x 316 is beyond the outer wall at 310, so the drop is refused and A1 stays at (120,
        // 150).
        map.touch("down", 120, 150);
        map.touch("move", 316, 150);
        map.touch("up", 316, 150);
        assertEquals("{\"x\":120,\"y\":150}", position(0));

        // This tap is far from both devices, so it gives onViewClick. The two earlier drags
        // account for both onRouterClick events.
        map.touch("down", 250, 100);
        map.touch("up", 250, 100);
        assertEquals(1, eventsNamed("onViewClick").size());
        assertEquals(2, eventsNamed("onRouterClick").size());

        // A new view is built from props, so A1 starts again at (80, 80). With dragging off, the
        // drag leaves it there.
        map.show(props(false), 320, 320, File.createTempFile("house", ".png").getPath());
        map.touch("down", 80, 80);
        map.touch("move", 120, 150);
        map.touch("up", 120, 150);
        assertEquals("{\"x\":80,\"y\":80}", position(0));

        // no devices: the walls and no heat map
        JSONObject none = props(true);
        none.put("routerData", "[]");
        // With no devices the point below the former router position stays white.
        assertEquals(Color.WHITE, map.show(none, 320, 320, File.createTempFile("house", ".png").getPath()).getPixel(80, 180));
    }

    /**
     * Uses the event time as the down time on every event, unlike the host, which keeps the time
     * of the last down.
     */
    private static void touch(RouterView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDeviceIsHitWithin90PxAndMovesOnlyInsideTheWalls() {
        RouterView view = new RouterView(RuntimeEnvironment.getApplication());
        view.setHouseWallData(HOUSE);
        Point point = new Point(100, 100);
        point.setSn("A1");
        view.setRouterData(Arrays.asList(point));
        view.setRouterMove(true);
        List<Object> released = new ArrayList<>();
        // The device listener records the Point hit, printed as {"sn":"A1"}; the view listener
        // records "none".
        view.setOnClickListener((RouterOnClickListener) released::add);
        view.setRouterViewOnClickListener(() -> released.add("none"));

        // 54, 72 is exactly 90 px away: a hit
        touch(view, MotionEvent.ACTION_DOWN, 154, 172);
        // 54² + 72² = 8100 = 90², so a distance of exactly 90 still counts.
        touch(view, MotionEvent.ACTION_UP, 154, 172);
        // 55, 72 is just past it: a miss
        touch(view, MotionEvent.ACTION_DOWN, 155, 172);
        // 55² + 72² = 8209, past 8100, so this press goes to the view listener instead.
        touch(view, MotionEvent.ACTION_UP, 155, 172);
        assertEquals("[{\"sn\":\"A1\"}, none]", released.toString());

        // (300, 300) is inside the outer square; x 5 is left of its edge at 10, and y 315 is below
        // its edge at 310.
        assertTrue(view.isInPath(300, 300));
        assertFalse(view.isInPath(5, 100));
        assertFalse(view.isInPath(100, 315));
        // A move outside the walls is refused and y stays 100; a move to 300 is accepted and
        // written into the same Point object.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 315);
        assertEquals(100, point.getY(), 0);
        touch(view, MotionEvent.ACTION_MOVE, 100, 300);
        assertEquals(300, point.getY(), 0);
    }

    @Test
    public void onlyTheLastDeviceHitMovesAndNewWallsReplaceTheOld() {
        RouterView view = new RouterView(RuntimeEnvironment.getApplication());
        view.setHouseWallData(HOUSE);
        List<Point> points = Arrays.asList(new Point(100, 100), new Point(250, 250), new Point(160, 100));
        view.setRouterData(points);
        view.setRouterMove(true);
        // within 90 px of the first and the last
        touch(view, MotionEvent.ACTION_DOWN, 130, 100);
        // The press is 30 px from both (100, 100) and (160, 100) and about 192 px from (250, 250).
        // Only the last hit, index 2, follows the move.
        touch(view, MotionEvent.ACTION_MOVE, 130, 200);
        assertEquals(100, points.get(0).getY(), 0);
        assertEquals(200, points.get(2).getY(), 0);

        // Setting new walls drops the old ones, so (100, 100) is now outside.
        view.setHouseWallData("[[{x:200,y:200},{x:310,y:200},{x:310,y:310},{x:200,y:310},{x:200,y:200}]]");
        assertTrue(view.isInPath(250, 250));
        assertFalse(view.isInPath(100, 100));
    }

    @Test
    public void aWallBetweenDeviceAndPointCountsOnceAndOneBesideTheLineNot() {
        RadioView view = new RadioView(RuntimeEnvironment.getApplication());
        view.setHouseData(HOUSE);
        // From the router at (80, 80): the line to (240, 80) meets x = 160 at y 80, inside the
        // inner wall's span from 10 to 200. The line to (200, 300) meets it at y 80 + 220 × 80 /
        // 120 ≈ 226.7, below the wall's end.
        Point router = new Point(80, 80);
        // straight through the inner wall
        assertEquals(1, view.searchWall(240, 80, router));
        // the inner wall's line is crossed below its end at y = 200
        assertEquals(0, view.searchWall(200, 300, router));
        // inside the same room
        assertEquals(0, view.searchWall(80, 240, router));
    }
}

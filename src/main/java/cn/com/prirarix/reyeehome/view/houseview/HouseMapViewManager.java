/*
 * Exposes the house map to React Native as one FrameLayout whose children are stacked layers
 * reached by fixed position: walls, signal map, devices, then one title view per device. Props
 * from JS are parsed and routed to the layers that need them. Wall data goes to three layers, and
 * device data goes to the device and signal layers and to freshly built titles. Device view
 * callbacks become direct events on the FrameLayout's id, and dragging a device redraws every
 * layer above the walls. The child order set in createViewInstance must match the index constants,
 * because every prop setter casts getChildAt by position.
 */
package cn.com.prirarix.reyeehome.view.houseview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.prirarix.reyeehome.utils.PixUtils;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.HouseAttr;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterHint;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterIndex;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterOnClickListener;
import cn.com.prirarix.reyeehome.view.houseview.houseinter.RouterViewOnClickListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 户型图视图：墙(HouseView)、信号热力图(RadioView)、设备(RouterView)和每个设备的标题(RouterTitleView)
 */
public class HouseMapViewManager extends SimpleViewManager<FrameLayout> {

    /**
     * These child indices hold only because createViewInstance adds the three layers in this
     * order; if the order changed, a cast in a setter would fail.
     */
    private static final int HOUSE = 0;
    private static final int RADIO = 1;
    private static final int ROUTER = 2;
    //设备标题视图从此位置开始
    private static final int TITLES = 3;

    /**
     * The view's events; toString() is the JS event name.
     */
    public enum HouseMapViewEvent {
        /**
         * Each constant's string serves as both the exported event key and its JS registration
         * name.
         */
        EVENT_INDEX("onRouterIndex"),
        EVENT_CLICK("onRouterClick"),
        EVENT_VIEW_CLICK("onViewClick"),
        EVENT_HINT("onRouterHint");

        private final String mName;

        HouseMapViewEvent(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }
    }

    @Override
    public String getName() {
        // JS must name the native component with exactly this string.
        return "RCTHouseMapView";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        // Later children draw on top, so devices sit above the signal map, the signal map above
        // the walls, and title views added later above everything.
        final FrameLayout layout = new FrameLayout(reactContext);
        layout.addView(new HouseView(reactContext), matchParent());
        layout.addView(new RadioView(reactContext), matchParent());
        layout.addView(new RouterView(reactContext), matchParent());

        //拖动设备时热力图和设备标题跟随
        routerView(layout).setRouterIndex(new RouterIndex() {
            // Ignores the list and only redraws, from RADIO to the last child, so the signal map,
            // the device layer and every title repaint after a drag.
            @Override
            public void routerIndexListener(List<Point> list) {
                for (int i = RADIO; i < layout.getChildCount(); i++) {
                    layout.getChildAt(i).invalidate();
                }
            }
        });
        return layout;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, final FrameLayout view) {
        // Every listener sends through the FrameLayout rather than the RouterView, so JS receives
        // the events on the component it rendered.
        RouterView routerView = routerView(view);
        routerView.setOnClickListener(new RouterOnClickListener() {
            @Override
            public void onClick(WritableMap map) {
                sendEvent(view, HouseMapViewEvent.EVENT_CLICK.toString(), map);
            }
        });
        routerView.setRouterViewOnClickListener(new RouterViewOnClickListener() {
            @Override
            public void onClickListener() {
                sendEvent(view, HouseMapViewEvent.EVENT_VIEW_CLICK.toString(), Arguments.createMap());
            }
        });
        routerView.setRouterHint(new RouterHint() {
            @Override
            public void routerHint() {
                sendEvent(view, HouseMapViewEvent.EVENT_HINT.toString(), Arguments.createMap());
            }
        });
        routerView.setHouseAttr(new HouseAttr() {
            @Override
            public void dispatchHouseAttr(String event, WritableMap map) {
                // Passes RouterView's own event name through unchanged, unlike the other three
                // listeners, which use enum names.
                sendEvent(view, event, map);
            }
        });
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Produces, for example, onRouterClick mapped to a registrationName of onRouterClick, with
        // one entry per enum constant.
        Map<String, Object> events = new HashMap<>();
        for (HouseMapViewEvent event : HouseMapViewEvent.values()) {
            events.put(event.toString(), Collections.singletonMap("registrationName", event.toString()));
        }
        return events;
    }

    /**
     * 户型墙数据：墙折线数组的JSON，单位dp
     */
    @ReactProp(name = "houseData")
    public void setHouseData(FrameLayout view, String houseData) {
        ((HouseView) view.getChildAt(HOUSE)).setHouseViewData(houseData);
        ((RadioView) view.getChildAt(RADIO)).setHouseData(houseData);
        // The same wall JSON string goes to the wall, signal and device layers.
        routerView(view).setHouseWallData(houseData);
    }

    /**
     * 设备列表JSON：sn, productClass, aliasName, horizontal, vertical, rotate, position {x, y}(dp)
     */
    @ReactProp(name = "routerData")
    public void setRouterData(FrameLayout view, String routerData) {
        // Positions arrive in dp and are converted to px here, so x 100 at density 3 becomes 300.
        // Through fastjson's value getters, missing numbers read as 0 and missing flags as false.
        JSONArray array = JSON.parseArray(routerData);
        List<Point> list = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JSONObject json = array.getJSONObject(i);
            JSONObject position = json.getJSONObject("position");
            Point point = new Point(PixUtils.dp2px(position.getIntValue("x")), PixUtils.dp2px(position.getIntValue("y")));
            point.setSn(json.getString("sn"));
            point.setProductClass(json.getString("productClass"));
            point.setAliasName(json.getString("aliasName"));
            point.setHorizontal(json.getBooleanValue("horizontal"));
            point.setVertical(json.getBooleanValue("vertical"));
            point.setRotate(json.getIntValue("rotate"));
            list.add(point);
        }

        // The device layer and the signal layer receive the same list object, so both work on the
        // same Point instances.
        routerView(view).setRouterData(list);
        ((RadioView) view.getChildAt(RADIO)).setRouterRadioData(list);

        //每个设备一个标题视图
        view.removeViews(TITLES, view.getChildCount() - TITLES);
        // The removeViews call above drops the previous titles from TITLES to the end; with 5
        // children it removes the 2 at indices 3 and 4. Each new title then gets its own Point, in
        // list order.
        for (int i = 0; i < list.size(); i++) {
            RouterTitleView titleView = new RouterTitleView(view.getContext());
            titleView.setTitlePoint(list.get(i));
            view.addView(titleView, matchParent());
        }
    }

    /**
     * houseSize and routerSize reach only the signal layer.
     */
    @ReactProp(name = "houseSize")
    public void setHouseSize(FrameLayout view, int houseSize) {
        ((RadioView) view.getChildAt(RADIO)).setHouseSize(houseSize);
    }

    @ReactProp(name = "routerSize")
    public void setRouterSize(FrameLayout view, int routerSize) {
        ((RadioView) view.getChildAt(RADIO)).setRouterSize(routerSize);
    }

    /**
     * strokeWidth and paintColor reach only the wall layer.
     */
    @ReactProp(name = "strokeWidth")
    public void setStrokeWidth(FrameLayout view, int strokeWidth) {
        ((HouseView) view.getChildAt(HOUSE)).setHouseStrokeWidth(strokeWidth);
    }

    @ReactProp(name = "paintColor")
    public void setPaintColor(FrameLayout view, String paintColor) {
        ((HouseView) view.getChildAt(HOUSE)).setPaintColor(paintColor);
    }

    @ReactProp(name = "routerMove")
    public void setRouterMove(FrameLayout view, boolean routerMove) {
        routerView(view).setRouterMove(routerMove);
    }

    private RouterView routerView(FrameLayout view) {
        // Casts by position, so it depends on the device layer staying at index ROUTER.
        return (RouterView) view.getChildAt(ROUTER);
    }

    private FrameLayout.LayoutParams matchParent() {
        // Every layer fills the whole FrameLayout, so the coordinates of all layers line up.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The view's context is the ThemedReactContext it was created with, which is a ReactContext,
     * so the cast holds. The event is keyed by the view's React tag, taken from getId.
     */
    private void sendEvent(View view, String event, WritableMap map) {
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), event, map);
    }
}

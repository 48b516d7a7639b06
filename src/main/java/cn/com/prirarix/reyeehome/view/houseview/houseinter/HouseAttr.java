/*
 * Receives an event name with a React bridge map, such as device positions.
 */
package cn.com.prirarix.reyeehome.view.houseview.houseinter;

import com.facebook.react.bridge.WritableMap;

public interface HouseAttr {

    public void dispatchHouseAttr(String event, WritableMap map);
}

/*
 * Receives the full device list each time a dragged device moves.
 */
package cn.com.prirarix.reyeehome.view.houseview.houseinter;

import cn.com.prirarix.reyeehome.view.houseview.Point;

import java.util.List;

public interface RouterIndex {

    public void routerIndexListener(List<Point> list);
}

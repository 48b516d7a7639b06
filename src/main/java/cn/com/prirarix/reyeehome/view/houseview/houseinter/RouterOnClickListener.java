/*
 * Receives a map holding the sn of a device released at touch-up.
 */
package cn.com.prirarix.reyeehome.view.houseview.houseinter;

import com.facebook.react.bridge.WritableMap;

public interface RouterOnClickListener {

    public void onClick(WritableMap map);
}

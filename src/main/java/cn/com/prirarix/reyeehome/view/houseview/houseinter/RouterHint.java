/*
 * Callback without data, invoked on each move while dragging is enabled.
 */
package cn.com.prirarix.reyeehome.view.houseview.houseinter;

public interface RouterHint {

    //路由器移动时的提示回调
    public void routerHint();
}

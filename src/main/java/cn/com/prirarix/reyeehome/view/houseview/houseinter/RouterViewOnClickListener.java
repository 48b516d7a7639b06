/*
 * Callback without data for a touch that hit no device.
 */
package cn.com.prirarix.reyeehome.view.houseview.houseinter;

public interface RouterViewOnClickListener {

    //视图点击监听器
    public void onClickListener();
}

/*
 * Maps a device's product class text to a drawable resource id through a lazily created single
 * instance.
 */
package cn.com.prirarix.reyeehome.utils;

import cn.com.prirarix.reyeehome.R;

/**
 * The picture of a device by its product class.
 */
public class DeviceTypeImgSelManager {

    private static DeviceTypeImgSelManager instance;

    /**
     * Synchronized so that two threads can't each create an instance on first use.
     */
    public static synchronized DeviceTypeImgSelManager getInstance() {
        if (instance == null) {
            instance = new DeviceTypeImgSelManager();
        }
        return instance;
    }

    /**
     * 根据设备类型获取设备图片，未知类型使用默认图片
     */
    public int getRouterImg(String productClass) {
        // Matching is exact and case-sensitive, so "router" or null fall through to
        // device_default.
        if ("ROUTER".equals(productClass)) {
            return R.drawable.device_router;
        } else if ("AP".equals(productClass)) {
            return R.drawable.device_ap;
        } else if ("SWITCH".equals(productClass)) {
            return R.drawable.device_switch;
        }
        return R.drawable.device_default;
    }
}

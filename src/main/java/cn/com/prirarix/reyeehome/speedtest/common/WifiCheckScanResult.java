/*
 * Carries the scan values InterfereUtil needs to place an access point on a channel.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

/**
 * One access point heard in a scan.
 */
public class WifiCheckScanResult {
    /**
     * A public field, read directly as ap.BSSID by InterfereUtil.
     */
    public String BSSID;
    private int frequency;
    /**
     * InterfereUtil's overlap check treats any value above 0 as bonded wider than 20 MHz.
     */
    private int channelWidth;
    private int level;

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getChannelWidth() {
        return channelWidth;
    }

    public void setChannelWidth(int channelWidth) {
        this.channelWidth = channelWidth;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

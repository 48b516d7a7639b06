/*
 * Collects the facts of one Wi-Fi check about the connected network and the device. InterfereUtil
 * fills the two BSSID lists from a scan and copies most of the other fields into its result
 * message.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

/**
 * The result of one Wi-Fi check. neighbourList and coChannelList hold BSSIDs joined by "-".
 */
public class WifiCheckResult {
    private String ssid;
    private String ip;
    /**
     * BSSID of the connected access point; InterfereUtil passes it to isSameAp to leave the
     * device's own AP out of both lists.
     */
    private String bssid;
    private String checkTime;
    private String apOui;
    /**
     * InterfereUtil sends this under the key mobileMode, not mobileModel, in its result bundle.
     */
    private String mobileModel;
    /**
     * dnsIp and dnsIp2 are passed on unchanged as the dnsIp and dnsIp2 entries of InterfereUtil's
     * result.
     */
    private String dnsIp;
    private String dnsIp2;
    private String gateway;
    /**
     * InterfereUtil sets this to APs whose channel overlaps the connected one without being equal
     * to it; joining an empty list gives an empty string, not null.
     */
    private String neighbourList;
    /**
     * Holds APs on exactly the connected channel; with no such AP the joined value is an empty
     * string.
     */
    private String coChannelList;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public String getApOui() {
        return apOui;
    }

    public void setApOui(String apOui) {
        this.apOui = apOui;
    }

    public String getMobileModel() {
        return mobileModel;
    }

    public void setMobileModel(String mobileModel) {
        this.mobileModel = mobileModel;
    }

    public String getDnsIp() {
        return dnsIp;
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp = dnsIp;
    }

    public String getDnsIp2() {
        return dnsIp2;
    }

    public void setDnsIp2(String dnsIp2) {
        this.dnsIp2 = dnsIp2;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getNeighbourList() {
        return neighbourList;
    }

    public void setNeighbourList(String neighbourList) {
        this.neighbourList = neighbourList;
    }

    public String getCoChannelList() {
        return coChannelList;
    }

    public void setCoChannelList(String coChannelList) {
        this.coChannelList = coChannelList;
    }
}

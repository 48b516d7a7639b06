/*
 * Plain data holder for one default speed test server, set and read only through its accessors,
 * with no logic of its own.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

/**
 * One entry of the default server list, every value kept as text. isDefault is "true" for the
 * entry to use.
 */
public class SpeedTestDefServer {

    /**
     * The identifier stays text, and nothing here checks that it is numeric.
     */
    private String id;
    private String url;
    private String name;
    private String country;
    private String sponsor;
    /**
     * Latitude and longitude are kept as text like the other fields, so any distance work must
     * parse them first.
     */
    private String lat;
    private String lon;
    private String updateTime;
    private String isDefault;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The server address is kept exactly as the list gives it; nothing here checks its form.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}

/*
 * Holds one speed test server as parsed from the servers API, with text fields for identity, place
 * and coordinates and a whole-number distance.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

/**
 * One entry of the speed test servers API, filled by fastjson. distance is in km.
 */
public class SpeedTestNode {

    private String id;
    private String url;
    private String name;
    private String country;
    private String cc;
    private String sponsor;
    /**
     * Latitude and longitude stay text, unlike distance, so a caller must parse them before using
     * them as numbers.
     */
    private String lat;
    private String lon;
    /**
     * A primitive int, so it is 0 when the API entry carries no distance, and a missing distance
     * can't be told apart from zero.
     */
    private int distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}

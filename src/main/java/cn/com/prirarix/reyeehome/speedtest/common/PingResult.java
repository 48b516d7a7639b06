/*
 * Mutable holder of six boxed values, each with a getter and setter; nothing is computed or
 * checked, so a field stays null until it is set.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

public class PingResult {
    /**
     * Boxed types let a missing value stay null instead of 0, so callers must check before
     * unboxing.
     */
    private Float delay;
    private Float loss;

    private Float pingMax;
    private Float pingMin;

    private Integer receive;
    private String address;


    public Float getDelay() {
        return this.delay;
    }

    public void setDelay(Float delay) {
        this.delay = delay;
    }

    public Float getLoss() {
        return this.loss;
    }

    public void setLoss(Float loss) {
        this.loss = loss;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Float getPingMax() {
        return this.pingMax;
    }

    public void setPingMax(Float pingMax) {
        this.pingMax = pingMax;
    }

    public Float getPingMin() {
        return this.pingMin;
    }

    public void setPingMin(Float pingMin) {
        this.pingMin = pingMin;
    }

    public Integer getReceive() {
        return this.receive;
    }

    public void setReceive(Integer receive) {
        this.receive = receive;
    }
}

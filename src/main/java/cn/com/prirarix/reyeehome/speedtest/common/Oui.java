package cn.com.prirarix.reyeehome.speedtest.common;

/**
 * One row of the oui.json asset: M is the MAC prefix as six upper-case hex digits, O the vendor.
 */
public class Oui {
    private String M;
    private String O;

    public String getM() {
        return M;
    }

    public void setM(String m) {
        M = m;
    }

    public String getO() {
        return O;
    }

    public void setO(String o) {
        O = o;
    }
}

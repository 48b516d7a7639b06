package cn.com.prirarix.reyeehome.speedtest.common;

public class WifiUtil {

    /**
     * The SSID without the quotes Android puts around it.
     */
    public static String removeDoubleQuotes(String string) {
        if (string != null && string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string.substring(1, string.length() - 1);
        }
        return string;
    }

    /**
     * The channel number of a 2.4 GHz or 5 GHz frequency in MHz, -1 for any other.
     */
    public static int frequency2channel(int freq) {
        if (freq == 2484) {
            return 14;
        }
        if (freq >= 2412 && freq < 2484) {
            return (freq - 2407) / 5;
        }
        if (freq >= 5000 && freq <= 5900) {
            return (freq - 5000) / 5;
        }
        return -1;
    }
}

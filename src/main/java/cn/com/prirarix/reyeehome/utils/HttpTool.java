/*
 * Fetches a URL with a plain GET and returns its body as text, turning every failure into null.
 */
package cn.com.prirarix.reyeehome.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTool {

    /**
     * The body of a GET as UTF-8 text, or null when the request fails or the status is not 200.
     */
    public static String get(String url) {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            // Allows ten seconds to connect and ten seconds for each read wait; going past either
            // throws, and the catch returns null.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            // getResponseCode sends the request, and any status other than 200, for example 404 or
            // 204, returns null before a body is read.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) != -1) {
                out.write(buff, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is always
            // released.
            if (c != null) {
                c.disconnect();
            }
        }
    }
}

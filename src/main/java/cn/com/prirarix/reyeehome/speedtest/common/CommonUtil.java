package cn.com.prirarix.reyeehome.speedtest.common;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import cn.com.prirarix.reyeehome.utils.HttpTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

public class CommonUtil {

    /**
     * A DHCP address int as dotted text, low byte first.
     */
    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                (0xFF & (i >> 8)) + "." +
                (0xFF & (i >> 16)) + "." +
                (0xFF & (i >> 24));
    }

    /**
     * The file's MD5 as 32 lower-case hex characters, or null when it can't be read.
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buff = new byte[4096];
            int n;
            while ((n = in.read(buff)) != -1) {
                digest.update(buff, 0, n);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the body of a 200 answer at path. Any other answer, or a failure, keeps the old file.
     */
    public static void downloadfile(String url, String path) {
        String body = HttpTool.get(url);
        if (body == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(path);
            out.write(body.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<ScanResult> getScanResultList(Context context, WifiManager wifiManager) {
        return wifiManager.getScanResults();
    }
}

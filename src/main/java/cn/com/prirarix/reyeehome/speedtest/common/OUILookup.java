/*
 * Maps a MAC address to a vendor name using a table loaded from the app's oui.json asset. One
 * shared instance comes from getInstance. initOuiMap must succeed before ouiLookup returns
 * anything but an empty string, and isWait2BInited tells callers whether no load has finished and
 * none is running. Lookup scans the table in order, and the first matching row wins.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OUILookup {

   private static volatile OUILookup instance;
   private volatile List<Oui> ouiList;
   private volatile boolean isInited;
   private volatile boolean isIniting;

   private OUILookup() {
      Pattern.compile("(.*)\\=(.*)");
      isInited = false;
      isIniting = false;
   }

   private String getStackTrace(Exception e) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintWriter wr = new PrintWriter(baos, true);
      e.printStackTrace(wr);
      String error = baos.toString();
      try {
         baos.close();
      } catch (IOException e1) {
         e1.printStackTrace();
      }
      return error;
   }

   public static OUILookup getInstance() {
      if (instance == null) {
         synchronized (OUILookup.class) {
            if (instance == null) {
               //创建了一个共享的ouilookup对象
               instance = new OUILookup();
            }
         }
      }
      return instance;
   }

   public void initOuiMap(Context context) {
      try {

         isIniting = true;
         // The list is rebuilt from empty on each call.
         ouiList = new ArrayList<>();
         AssetManager assetManager = context.getResources().getAssets();
         StringBuilder result = new StringBuilder();
         String ouiFile = "oui.json";

         InputStream is = assetManager.open(ouiFile);
         InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
         BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

         String temp = null;
         try {
            while ((temp = bufferedReader.readLine()) != null) {
               result.append(temp);
            }
         } finally {
            bufferedReader.close();
         }
         // The whole file is joined into one string and parsed as a JSON array of Oui rows.
         List<Oui> sourceList = JSON.parseArray(result.toString(), Oui.class);
         for (Oui oui : sourceList) {
            ouiList.add(oui);
         }
         isIniting = false;
         // isInited is set only after every row has been added.
         isInited = true;
      } catch (Exception e) {
         this.getStackTrace(e);
         e.printStackTrace();
         // A failed load may be started again.
         isIniting = false;
      }
   }

   /**
    * Turns dashes into colons and lowercases; null becomes "". ouiLookup strips colons and
    * uppercases, so this output can be passed to it.
    */
   public String formatForOuiLookup(String text) {
      if (text != null) {
         text = text.replaceAll("-", ":").toLowerCase();
      } else {
         text = "";
      }

      return text;
   }

   public String ouiLookup(Context context, String mac, boolean offLine) {
      String vendor = "";
      if (!isInited) {
         return vendor;
      }
      if (TextUtils.isEmpty(mac)) {
         return vendor;
      }
      // After colons are removed the MAC needs at least six characters, or the substring calls
      // below throw.
      mac = mac.replace(":", "");
      mac = mac.toUpperCase();


      for (Oui row : ouiList) {
         // Exact match on the first six hex digits: aa:bb:cc:dd:ee:ff becomes AABBCCDDEEFF and is
         // compared on AABBCC.
         if ((row.getM() != null) && (row.getM().equals(mac.substring(0, 6)))) {
            if (row.getO() != null)
               vendor = row.getO();
            return vendor;
         }
      }
      for (Oui row : ouiList) {
         // The fallback ignores the first two hex digits: a row matches when its value from index
         // 2 on equals the MAC's third to sixth digits, which needs a six-character row value; a
         // row value shorter than two characters throws.
         if ((row.getM() != null) && row.getM().substring(2, row.getM().length()).equals(mac.substring(2, 6))) {
            if (row.getO() != null) {
               vendor = row.getO();
            }
            return vendor;
         }
      }

      return vendor;
   }

   public boolean isWait2BInited() {
      // True only when no load has finished and none is running, for example before the first call
      // or after a failed one.
      if (!isInited && !isIniting) {
         return true;
      } else {
         return false;
      }
   }

   public synchronized boolean isIniting() {
      return isIniting;
   }
}

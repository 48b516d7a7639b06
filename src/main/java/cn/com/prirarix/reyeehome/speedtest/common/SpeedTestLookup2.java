/*
 * Chooses a speed-test server and saves it as a JSON record under the SPEEDTEST_SERVER_JSON key. A
 * lazily created singleton runs init as one blocking sequence. It loads a default list from the
 * caller's URL and writes the entry flagged as default. It then fetches an XML client config that
 * supplies IP, ISP and country, downloads a JSON list of candidate servers, and overwrites the
 * record with the closest candidate in the wanted country that answers a probe. The steps pass
 * data through fields (defServerList, myServerConfig, country, servers), not return values, so
 * they rely on init's order.
 */
package cn.com.prirarix.reyeehome.speedtest.common;

import android.content.Context;

import cn.com.prirarix.reyeehome.speedtest.datakeep.DefaultSaveData;
import cn.com.prirarix.reyeehome.utils.HttpTool;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SpeedTestLookup2 {

    private boolean isInited = false;
    // 是否在处于初始化中
    private boolean isIniting = false;
    /**
     * Candidate servers from the JSON list; parseServersXml replaces it whole on success, and
     * otherwise it keeps its last value.
     */
    private List<SpeedTestNode> servers = new ArrayList<SpeedTestNode>();
    /**
     * Parsed client config, or null until a fetch succeeds; getIspInfo and getCountry read
     * attributes from child node 1 of its root element.
     */
    private Document myServerConfig;
    private Context mContext;
    private static volatile SpeedTestLookup2 instance;
    /**
     * Set by initIspInfo and cleared by getMyServerConfig after each attempt, successful or not,
     * so a later call can fetch again.
     */
    private boolean isGettingConfig = false;

    private SpeedTestLookup2() {
    }

    public static SpeedTestLookup2 getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, the inner check
        // stops two threads that both saw null from creating two, and volatile makes the fully
        // built instance visible to the unlocked check.
        if (instance == null) {
            synchronized (SpeedTestLookup2.class) {
                if (instance == null) {
                    instance = new SpeedTestLookup2();
                }
            }
        }
        return instance;
    }

    public boolean isWait2BInited() {
        // True only while both flags are false, as before the first init and after initError.
        return !isInited && !isIniting;
    }

    public synchronized boolean isIniting() {
        return isIniting;
    }

    /**
     * Filled by getDefSerList; saveServerDefault writes the first entry whose isDefault is "true".
     */
    private List<SpeedTestDefServer> defServerList = new ArrayList<SpeedTestDefServer>();
    private String country = "";

    /**
     * Order matters. The default list is fetched and saved first, so a record exists even if later
     * steps fail. The config is read before the country, and the country before server selection,
     * which filters by it. saveBestServer then overwrites the default. All of this is blocking
     * network I/O, so it must not run on the Android main thread.
     */
    public void init(final Context context, String url, Boolean isIntlVersion) {

        this.mContext = context;
        this.isInited = false;
        this.isIniting = true;
        this.isIntlVersion = isIntlVersion;
        getDefSerList(url);
        saveServerDefault();
        initIspInfo();
        // myServerConfig is never reset before a fetch, so this retry runs only when no config has
        // ever been parsed; after an earlier success, a failed fetch keeps the old document.
        if (myServerConfig == null) {
            // 接口错误时重试一次
            initIspInfo();
        }
        country = getCountry();
        initServerSelection();
        saveBestServer();
        this.isIniting = false;
        this.isInited = false;
    }

    private void initIspInfo() {
        // Does nothing while a fetch is marked as running, so a second request is not started on
        // top of it.
        if (!isGettingConfig) {
            isGettingConfig = true;
            getMyServerConfig();
        }
    }

    private void initServerSelection() {
        parseServersXml();
    }

    /**
     * 获取网络名称和更新服务器路径
     */
    private void getMyServerConfig() {

        // 获取网络名称和更新服务器路径
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            dbf.setValidating(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            URL url = new URL("https://www.speedtest.net/speedtest-config.php");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // Connect and read each give up after 10 seconds; the exception is caught below,
            // leaving myServerConfig as it was.
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);

            myServerConfig = db.parse(c.getInputStream());

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.isGettingConfig = false;
    }

    private String getSpeedServerList(String url) {
        return HttpTool.get(url);
    }

    private boolean isIntlVersion = false;

    /**
     * 获取测速服务器列表
     */
    private boolean parseServersXml() {

        try {
            // A null response returns early and keeps the previous list, which is empty on the
            // first run. saveBestServer then falls back to the default.
            String json = getSpeedServerList("https://www.speedtest.net/api/js/servers?engine=js&limit=10&https_functional=true");
            if (json == null) {
                return false;
            }
            servers = JSON.parseArray(json, SpeedTestNode.class);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns 32 whether or not the config lookup succeeds, because any exception is swallowed;
     * saveBestServer stores it as the thread count.
     */
    private int getSpeedTestThreads() {
        try {
            Element server_config = (Element) myServerConfig.getDocumentElement().getElementsByTagName("server-config").item(0);
        } catch (Exception e) {
        }
        return 32;
    }

    public Map<String, String> getIspInfo(Context context) {
        HashMap<String, String> hashMap = new HashMap<String, String>();

        try {
            // A null config, or a missing or non-element node at index 1, throws here, which
            // yields "unknown" for both values.
            Element server_config = (Element) myServerConfig.getDocumentElement().getChildNodes().item(1);

            String secondIp = server_config.getAttribute("ip");
            String secondIsp = server_config.getAttribute("isp");
            hashMap.put("ip", secondIp);
            hashMap.put("isp", secondIsp);
        } catch (Exception e) {
            hashMap.put("ip", "unknown");
            hashMap.put("isp", "unknown");
            // Starts another blocking config fetch on the caller's thread so a later call may
            // succeed; this call still returns "unknown".
            initIspInfo();
        }

        return hashMap;
    }

    private String getCountry() {
        try {
            // Same node as getIspInfo; any failure, including a null config, gives an empty
            // country, and no refetch is started.
            Element server_config = (Element) myServerConfig.getDocumentElement().getChildNodes().item(1);

            return server_config.getAttribute("country");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取最推荐的测速服务器
     */

    private void saveBestServer() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        if (servers.size() <= 0) {
            saveServerDefault();
            return;
        }
        // The first entry is the starting choice even when its code is outside the filter; a
        // filtered server replaces it only if it answers the probe and its distance is strictly
        // smaller.
        SpeedTestNode bestServer = servers.get(0);
        for (SpeedTestNode server : servers) {
            if (server.getCc() != null && (isIntlVersion ? server.getCc().equalsIgnoreCase(this.country) : server
                    .getCc().equalsIgnoreCase("CN"))) {
                // Cuts at the last "/speedtest" and keeps the slash: a url ending in
                // x/speedtest/upload.php gives x/hello?. Without that segment, lastIndexOf is -1,
                // so only "hello?" remains.
                String testUrl = server.getUrl().substring(0,
                        server.getUrl().lastIndexOf("/speedtest") + 1)
                        + "hello?";

                // Matching servers are probed one after another with blocking requests, so init's
                // run time grows with the number of matches.
                if (getSpeedServerList(testUrl) != null) {
                    if (server.getDistance() < bestServer.getDistance()) {
                        bestServer = server;
                    }
                }
            }
        }

        String testUrl = bestServer.getUrl().substring(0,
                bestServer.getUrl().lastIndexOf("/speedtest") + 1)
                + "hello?";
        // The winner is probed again because the first entry may never have been checked; if it
        // does not answer, the default record is written instead.
        String answer = getSpeedServerList(testUrl);

        if (answer == null) {
            saveServerDefault();
            return;
        }

        JSONObject server1 = new JSONObject();
        server1.put("id", bestServer.getId());
        server1.put("url", bestServer.getUrl());
        server1.put("name", bestServer.getName());
        server1.put("country", bestServer.getCountry());

        server1.put("sponsor", bestServer.getSponsor());
        server1.put("lat", bestServer.getLat());
        server1.put("lon", bestServer.getLon());

        server1.put("dis", bestServer.getDistance());
        server1.put("thread", getSpeedTestThreads());
        jsonArray.add(server1);

        if (myServerConfig != null) {
            Map<String, String> ispInfo = getIspInfo(mContext);
            jsonObject.put("isp", ispInfo.get("isp"));
            jsonObject.put("ip", ispInfo.get("ip"));
        }
        if (jsonArray.size() > 0) {
            jsonObject.put("server", jsonArray);

            DefaultSaveData.writeStringData(mContext,
                    "SPEEDTEST_SERVER_JSON", jsonObject.toString());
        }

    }

    /**
     * Joins the response lines with no separator, parses the JSON, and rebuilds defServerList from
     * its data array. The list is cleared only once a data array is present, so a failed download
     * or a body without data keeps the earlier list.
     */
    private void getDefSerList(String url) {
        try {

            URL u = new URL(url.trim());
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            InputStream input = c.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input,
                    "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line = "";
            try {
                while ((line = in.readLine()) != null) {
                    buffer.append(line);
                }
            } finally {
                in.close();
                c.disconnect();
            }
            JSONObject json = JSON.parseObject(buffer.toString());
            if (json == null) {
                return;
            }
            JSONArray dataArr = json.getJSONArray("data");
            if (dataArr != null) {
                defServerList.clear();
                for (int i = 0; i < dataArr.size(); i++) {
                    JSONObject subjson = dataArr.getJSONObject(i);
                    SpeedTestDefServer defServer = new SpeedTestDefServer();
                    defServer.setId(subjson.getString("id"));
                    defServer.setUrl(subjson.getString("url"));
                    defServer.setCountry(subjson.getString("country"));
                    defServer.setSponsor(subjson.getString("sponsor"));
                    defServer.setLat(subjson.getString("lat"));
                    defServer.setLon(subjson.getString("lon"));
                    defServer.setUpdateTime(subjson.getString("updateTime"));
                    defServer.setIsDefault(subjson.getString("isDefault"));
                    defServerList.add(defServer);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the first default-flagged entry with fixed dis, ping and thread strings. The write at
     * the end happens even when no entry is flagged, storing an object with no server key over any
     * earlier record.
     */
    private void saveServerDefault() {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject server1 = new JSONObject();
        if (defServerList != null) {
            for (SpeedTestDefServer server : defServerList) {
                if (server.getIsDefault().equalsIgnoreCase("true")) {
                    server1.put("id", server.getId());
                    server1.put("url", server.getUrl());
                    server1.put("name", server.getName());
                    server1.put("country", server.getCountry());

                    server1.put("sponsor", server.getSponsor());
                    server1.put("lat", server.getLat());
                    server1.put("lon", server.getLon());
                    server1.put("dis", "1");
                    server1.put("ping", "10");

                    server1.put("thread", "4");
                    jsonArray.add(server1);
                    jsonObject.put("server", jsonArray);
                    if (myServerConfig != null) {
                        Map<String, String> ispInfo = getIspInfo(mContext);
                        jsonObject.put("isp", ispInfo.get("isp"));
                        jsonObject.put("ip", ispInfo.get("ip"));
                    }
                    break;
                }
            }
        }
        DefaultSaveData.writeStringData(mContext,
                "SPEEDTEST_SERVER_JSON", jsonObject.toString());

    }

    /**
     * 初始化失败
     */
    public void initError() {
        // Clears both flags so that isWait2BInited reports true and a new init can run.
        this.isIniting = false;
        this.isInited = false;
    }

    /**
     * Static and independent of the singleton. When servers_new.xml exists locally, its MD5 is
     * appended as an md5 query parameter; otherwise the plain update URL is used, and the download
     * targets the same path.
     */
    public static void checkServerList(String updateURL, Context mContext) {
        String path = mContext.getFilesDir().getAbsolutePath() + "/servers_new.xml";
        File file = new File(path);
        String md5 = null;
        if (file.exists()) {
            md5 = CommonUtil.getFileMD5(file);
        }
        String url = updateURL;
        if (md5 != null) {
            url = updateURL + "?md5=" + md5;
        }

        CommonUtil.downloadfile(url, path);

    }
}

/*
 * Stand-in for the speed-test servers the app measures against (a service, not served here): a
 * JDK HttpServer on 127.0.0.1 with the default-server list, download, upload, latency and hello
 * endpoints, and the server-list XML file.
 * Start: java -cp target/classes speedtest.stub.SpeedTestServer PORT
 */
package speedtest.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedTestServer {

    /** Path of the default-server list, the defUrl the app's init takes. */
    public static final String LIST_PATH = "/speedtest/servers.json";
    private static final long DEFAULT_DOWNLOAD_SIZE = 25000000L;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final byte[] chunk = new byte[65536];

    public SpeedTestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext(LIST_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "application/json", defaultList().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                download(exchange);
            }
        });
        server.createContext("/speedtest/upload.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                byte[] buff = new byte[65536];
                long size = 0;
                int n;
                while ((n = in.read(buff)) != -1) {
                    size += n;
                }
                answer(exchange, 200, "text/plain", ("size=" + size).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/speedtest/latency.txt", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "text/plain", "test=test\n".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/speedtest/hello", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, "text/plain", "hello\n".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/servers_new.xml", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] xml = serverListXml().getBytes(StandardCharsets.UTF_8);
                String md5 = queryValue(exchange, "md5");
                if (md5 != null && md5.equalsIgnoreCase(md5(xml))) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                } else {
                    answer(exchange, 200, "text/xml", xml);
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** One spare entry, then the default one, which points at this server. */
    private String defaultList() {
        return "{\"data\":["
                + "{\"id\":\"1\",\"url\":\"http://spare.invalid/speedtest/upload.php\",\"country\":\"Local\","
                + "\"sponsor\":\"Spare\",\"lat\":\"0.0\",\"lon\":\"0.0\",\"updateTime\":\"2024-01-01 00:00:00\","
                + "\"isDefault\":\"false\"},"
                + "{\"id\":\"2\",\"url\":\"" + baseUrl() + "/speedtest/upload.php\",\"country\":\"Local\","
                + "\"sponsor\":\"Loopback\",\"lat\":\"0.0\",\"lon\":\"0.0\",\"updateTime\":\"2024-01-01 00:00:00\","
                + "\"isDefault\":\"true\"}]}";
    }

    private String serverListXml() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n"
                + "<server url=\"" + baseUrl() + "/speedtest/upload.php\" lat=\"0.0\" lon=\"0.0\""
                + " name=\"Loopback\" country=\"Local\" cc=\"ZZ\" sponsor=\"Loopback\" id=\"2\""
                + " host=\"127.0.0.1:" + getPort() + "\" />\n"
                + "</servers>\n</settings>\n";
    }

    /** Streams size bytes; a missing or unreadable size gives the default. */
    private void download(HttpExchange exchange) throws IOException {
        // The download length comes only from the size query value, not from any file, so
        // size=1000 sends exactly 1000 bytes; a missing size makes parseLong throw
        // NumberFormatException, which leaves the 25000000-byte default.
        long size = DEFAULT_DOWNLOAD_SIZE;
        try {
            size = Long.parseLong(queryValue(exchange, "size"));
        } catch (NumberFormatException e) {
            // keeps the default
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        try {
            long left = size;
            while (left > 0) {
                int n = (int) Math.min(chunk.length, left);
                // The chunk array is never written to, so every download body is all zero bytes.
                out.write(chunk, 0, n);
                left -= n;
            }
            out.close();
        } catch (IOException e) {
            // the client stopped reading
        } finally {
            exchange.close();
        }
    }

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return pair.substring(eq + 1);
            }
        }
        return null;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        SpeedTestServer server = new SpeedTestServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("speed-test server on " + server.baseUrl() + ", default list at " + server.baseUrl() + LIST_PATH);
    }
}

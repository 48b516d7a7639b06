package cn.com.prirarix.reyeehome.speedtest.utils;

import cn.com.prirarix.reyeehome.speedtest.common.PingResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the system ping and reads its summary lines.
 */
public class Ping {
    private static final Pattern PACKETS = Pattern.compile(
            "(\\d+) packets transmitted, (\\d+) received,.*?([\\d.]+)% packet loss");
    private static final Pattern RTT = Pattern.compile(
            "min/avg/max\\S* = ([\\d.]+)/([\\d.]+)/([\\d.]+)");

    /**
     * Sends count packets of size bytes to address, waiting timeout ms for each reply.
     * Returns null when ping gives no summary (unknown host, ping not runnable); when nothing
     * answers, loss is 100 and delay -1.
     */
    public PingResult pingTest(String address, Integer count, Integer timeout, int size) {
        // ping's -W takes whole seconds: round the milliseconds up
        int seconds = (timeout + 999) / 1000;
        ProcessBuilder builder = new ProcessBuilder("ping", "-c", String.valueOf(count),
                "-s", String.valueOf(size), "-W", String.valueOf(seconds), address);
        builder.redirectErrorStream(true);
        PingResult result = null;
        try {
            Process process = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher packets = PACKETS.matcher(line);
                if (packets.find()) {
                    result = new PingResult();
                    result.setAddress(address);
                    result.setReceive(Integer.parseInt(packets.group(2)));
                    result.setLoss(Float.parseFloat(packets.group(3)));
                    result.setDelay(-1.0f);
                }
                Matcher rtt = RTT.matcher(line);
                if (result != null && rtt.find()) {
                    result.setPingMin(Float.parseFloat(rtt.group(1)));
                    result.setDelay(Float.parseFloat(rtt.group(2)));
                    result.setPingMax(Float.parseFloat(rtt.group(3)));
                }
            }
            reader.close();
            process.waitFor();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result;
    }
}

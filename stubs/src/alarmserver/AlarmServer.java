package alarmserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's alarm server (Web3MobileService), which can't be had: a small HTTP server
 * on 127.0.0.1 with only the operations that the app posts to. Device data (configuration, update,
 * BLE units) comes from a properties file; alerts, impact data, tracking, positions and time
 * alarms are kept in memory, and each alert is also printed.
 *
 * Start: java stubs/src/alarmserver/AlarmServer.java [port] [data file], by default 8080 and
 * stubs/data/server.properties. The app reaches it through the configuration's EmergencyIP
 * (host:port).
 */
public class AlarmServer {

    private final HttpServer http;
    private final Properties data = new Properties();
    /** Each alert received by MobileAlarm: TelNrGeraet, ImeiNr, AlarmMessage. */
    public final List<Map<String, String>> alerts = Collections.synchronizedList(new ArrayList<>());
    /** Each body received by ImpactInfo. */
    public final List<Map<String, String>> impacts = Collections.synchronizedList(new ArrayList<>());
    /** Tracking on or off per device. */
    public final Map<String, Boolean> tracking = new ConcurrentHashMap<>();
    /** The positions received by MobileTracking per device, each as "north,east,time". */
    public final Map<String, List<String>> positions = new ConcurrentHashMap<>();
    /** The time alarm set by Protect per device. */
    public final Map<String, Map<String, String>> timeAlarms = new ConcurrentHashMap<>();

    public AlarmServer(int port, Path dataFile) throws IOException {
        try (InputStream in = Files.newInputStream(dataFile)) {
            data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/Web3MobileService/MobileService/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String operation = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> request = parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String device = request.getOrDefault("ImeiNr", "");
        String answer;
        switch (operation) {
            case "MobileAlarm":
                alerts.add(request);
                System.out.println("Alert from " + device + " for " + request.get("TelNrGeraet") + ": " + request.get("AlarmMessage"));
                answer = "Alarm empfangen " + request.get("TelNrGeraet");
                break;
            case "GeraeteKonfiguration":
                Map<String, String> configuration = section("config." + device + ".");
                answer = toJson(configuration.isEmpty() ? Collections.singletonMap("VersionNr", "") : configuration);
                break;
            case "IsUpdateAvailable":
                answer = toJson(section("update."));
                break;
            case "BleUnits":
                Map<String, String> units = new LinkedHashMap<>();
                units.put("BleUnits", data.getProperty("ble." + device + ".BleUnits", ""));
                units.put("Zeitstempel", data.getProperty("ble." + device + ".Zeitstempel", ""));
                answer = toJson(units);
                break;
            case "GetMobileTrackingParams":
                boolean on = "on".equalsIgnoreCase(request.get("Message"));
                tracking.put(device, on);
                answer = on ? trackingParameters(device) : "Off";
                break;
            case "MobileTracking":
                positions.computeIfAbsent(device, d -> Collections.synchronizedList(new ArrayList<>())).add(request.get("Message"));
                // the tracking parameters while tracking is on for the device, else the app resets it
                answer = Boolean.TRUE.equals(tracking.get(device)) ? trackingParameters(device) : "Reset";
                break;
            case "ImpactInfo":
                impacts.add(request);
                answer = "OK";
                break;
            case "Protect":
                timeAlarms.put(device, request);
                answer = "{\"IsOk\":true,\"ErrorMessage\":\"\"}";
                break;
            case "Unprotect":
                boolean removed = timeAlarms.remove(device) != null;
                answer = "{\"IsOk\":" + removed + ",\"ErrorMessage\":" + quote(removed ? "" : "Kein Zeitalarm gesetzt") + "}";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer "On,<ms>,<m>" with the device's tracking interval and distance. */
    private String trackingParameters(String device) {
        return "On," + data.getProperty("config." + device + ".TrackingMilliseconds", "180000")
                + "," + data.getProperty("config." + device + ".TrackingMeters", "100");
    }

    /** The properties under a prefix, with the prefix taken off. */
    private Map<String, String> section(String prefix) {
        Map<String, String> values = new TreeMap<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) values.put(key.substring(prefix.length()), data.getProperty(key));
        }
        return values;
    }

    private static String toJson(Map<String, String> values) {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (json.length() > 1) json.append(',');
            json.append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
        }
        return json.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') quoted.append('\\').append(c);
            else if (c < ' ') quoted.append(String.format("\\u%04x", (int) c));
            else quoted.append(c);
        }
        return quoted.append('"').toString();
    }

    /** A flat JSON object as the app sends it: members with string, number or boolean values. */
    static Map<String, String> parseObject(String json) {
        Map<String, String> members = new LinkedHashMap<>();
        int[] at = {json.indexOf('{') + 1};
        while (true) {
            skip(json, at, " \t\r\n,");
            if (at[0] >= json.length() || json.charAt(at[0]) != '"') return members;
            String name = readString(json, at);
            skip(json, at, " \t\r\n:");
            String value;
            if (json.charAt(at[0]) == '"') {
                value = readString(json, at);
            } else {
                int end = at[0];
                while (end < json.length() && ",} \t\r\n".indexOf(json.charAt(end)) < 0) end++;
                value = json.substring(at[0], end);
                at[0] = end;
            }
            members.put(name, value);
        }
    }

    private static void skip(String json, int[] at, String chars) {
        while (at[0] < json.length() && chars.indexOf(json.charAt(at[0])) >= 0) at[0]++;
    }

    private static String readString(String json, int[] at) {
        StringBuilder text = new StringBuilder();
        int i = at[0] + 1;
        for (char c; (c = json.charAt(i)) != '"'; i++) {
            if (c != '\\') {
                text.append(c);
                continue;
            }
            char escaped = json.charAt(++i);
            switch (escaped) {
                case 'n': text.append('\n'); break;
                case 't': text.append('\t'); break;
                case 'r': text.append('\r'); break;
                case 'b': text.append('\b'); break;
                case 'f': text.append('\f'); break;
                case 'u': text.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16)); i += 4; break;
                default: text.append(escaped);
            }
        }
        at[0] = i + 1;
        return text.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/data/server.properties");
        AlarmServer server = new AlarmServer(port, dataFile);
        server.start();
        System.out.println("Alarm server on 127.0.0.1:" + server.port() + " with " + dataFile);
    }
}

/*
 * Stand-in for the customer-facing display's web server (the display is a device and is not rebuilt).
 * It answers the paths of interfaces.RequestInterface: uploads are stored in FOLDER, the lists read
 * FOLDER, deletes remove from it, and every other call keeps what it was sent and answers it.
 *
 * Run: java stubs/DisplayServer.java PORT FOLDER
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DisplayServer {
    static File folder;
    static final Map<String, String> kept = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        folder = new File(args[1]);
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", DisplayServer::handle);
        server.start();
        System.out.println("Display stand-in on http://127.0.0.1:" + args[0] + "/ storing in " + folder.getAbsolutePath());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String reply;
        int status = 200;
        switch (path) {
            case "/upload":
            case "/uploadMP3":
            case "/upload_spiffs":
                String name = store(exchange);
                reply = name == null ? "No file" : "File uploaded " + name + " (" + new File(folder, name).length() + " bytes)";
                status = name == null ? 400 : 200;
                break;
            case "/api/list":
                reply = list("files", false);
                break;
            case "/api/listMP3":
                reply = list("mp3files", true);
                break;
            case "/api/delete":
            case "/deleteMP3":
                String file = new File(query.getOrDefault("filename", "")).getName();
                boolean deleted = !file.isEmpty() && new File(folder, file).delete();
                reply = deleted ? "File deleted " + file : "File not found " + file;
                status = deleted ? 200 : 404;
                break;
            case "/getVolume":
                reply = kept.getOrDefault("volume", "");
                break;
            default:
                kept.putAll(query);
                reply = path.substring(1) + " " + query;
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply);
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> values = new TreeMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** Stores the first file part of a multipart body; returns its name, or null if there is none. */
    static String store(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String marker = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte, so indexes match
        for (int at = text.indexOf(marker); at >= 0; ) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            int next = text.indexOf("\r\n" + marker, headersEnd);
            if (headersEnd < 0 || next < 0) return null;
            String headers = text.substring(at, headersEnd);
            int fn = headers.indexOf("filename=\"");
            if (fn >= 0) {
                String name = new File(headers.substring(fn + 10, headers.indexOf('"', fn + 10))).getName();
                Files.write(new File(folder, name).toPath(), java.util.Arrays.copyOfRange(body, headersEnd + 4, next));
                return name;
            }
            at = next + 2;
        }
        return null;
    }

    static String list(String key, boolean mp3) throws IOException {
        StringBuilder json = new StringBuilder("{\"" + key + "\":[");
        long used = 0;
        File[] files = folder.listFiles();
        java.util.Arrays.sort(files);
        for (File file : files) {
            used += file.length();
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3") == mp3) {
                if (json.charAt(json.length() - 1) != '[') json.append(',');
                json.append("{\"filename\":\"").append(file.getName().replace("\\", "\\\\").replace("\"", "\\\""))
                        .append("\",\"size\":").append(file.length()).append('}');
            }
        }
        long total = Files.getFileStore(folder.toPath()).getTotalSpace();
        return json.append("],\"totalBytes\":").append(total).append(",\"usedBytes\":").append(used)
                .append(",\"availableBytes\":").append(total - used).append('}').toString();
    }
}

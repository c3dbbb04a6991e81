/*
 * Stand-in for the servers the app calls (api.example, videofeed.example, apps.example), for runs and
 * tests only. The app's URLs stay as they are: the run's hosts file (stubs/server/hosts, given to the
 * JVM as -Djdk.net.hosts.file) points those names at 127.0.0.1, where this server answers on 80 (http)
 * and 443 (https, with the key that the build makes and the run trusts). It answers from the data
 * files in stubs/server and does the work on each request:
 *   POST /video/api1.php, /status/api2.php   category_name -> {"success":"1","data":[that category's videos]},
 *                                            or {"success":"0"} when it has none
 *   POST /video/getLatestVideos/{page}       Base64 of {"success":"true","data":[page, newest first]}
 *   POST /video/getVideoById/1               VideoID -> Base64 of {"success":"true","related":[same category or tag]}
 *   POST /video/likeVideo                    VideoID -> counts the like
 *   GET  /files/{name}                       thumbnails and video files
 *   GET  /assets/sticker/stickerN.zip        a zip of the images in stubs/server/stickers, under a folder stickerN/
 *   GET  /playstore/API/Collageapplist.php   the more-apps list
 *   GET  /stub/stop                          stops this copy (another sandbox's copy takes the ports)
 */
package photo.gallery.pro.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    public static final int PAGE_SIZE = 4;
    /** Likes counted per video id. */
    public static final Map<String, Integer> likes = new ConcurrentHashMap<>();
    /** While false, every request is refused (a server that is down). */
    public static volatile boolean up = true;

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    public static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/server")).getAbsoluteFile();
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        up = true;
        if (http != null) {
            return;
        }
        int port = Integer.getInteger("stub.http.port", 80);
        http = bind(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16), port);
        http.createContext("/", StubServer::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
        String keystore = System.getProperty("stub.keystore");
        if (keystore != null) {
            char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = bind(() -> HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 16), port);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StubServer::handle);
            https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            https.start();
        }
    }

    /** Binds; while a copy of this class in another Robolectric sandbox holds the port, asks it to stop. */
    private static <T> T bind(java.util.concurrent.Callable<T> create, int httpPort) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return create.call();
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                if (i == 0 && http == null) {
                    try {
                        new java.net.URL("http://127.0.0.1:" + httpPort + "/stub/stop").openStream().close();
                    } catch (IOException stopping) {
                        // already closing: wait below
                    }
                }
                Thread.sleep(100);
            }
        }
    }

    private static synchronized void stop() {
        HttpServer[] servers = {http, https};
        http = null;
        https = null;
        new Thread(() -> {
            for (HttpServer server : servers) {
                if (server != null) {
                    server.stop(0);
                }
            }
        }).start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/stub/stop")) {
                send(ex, 200, "text/plain", new byte[0]);
                stop();
                return;
            }
            if (!up) {
                send(ex, 503, "text/plain", "down".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = form(ex);
            if (path.endsWith("/api1.php") || path.endsWith("/api2.php")) {
                JSONArray data = new JSONArray();
                for (JSONObject v : videos()) {
                    if (v.getString("category").equals(form.get("category_name"))) {
                        data.put(v);
                    }
                }
                json(ex, data.length() == 0 ? new JSONObject().put("success", "0") : new JSONObject().put("success", "1").put("data", data), false);
            } else if (path.startsWith("/video/getLatestVideos/")) {
                int page = Math.max(1, Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)));
                JSONObject[] all = videos();
                JSONArray data = new JSONArray();
                for (int i = all.length - 1 - (page - 1) * PAGE_SIZE; i >= 0 && data.length() < PAGE_SIZE; i--) {
                    data.put(all[i]);
                }
                json(ex, new JSONObject().put("success", "true").put("data", data), true);
            } else if (path.equals("/video/getVideoById/1")) {
                JSONObject video = null;
                for (JSONObject v : videos()) {
                    if (v.getString("videoID").equals(form.get("VideoID"))) {
                        video = v;
                    }
                }
                JSONObject out = new JSONObject().put("success", video == null ? "false" : "true");
                if (video != null) {
                    JSONArray related = new JSONArray();
                    for (JSONObject v : videos()) {
                        if (!v.getString("videoID").equals(video.getString("videoID")) && (v.getString("category").equals(video.getString("category")) || sharesTag(v, video))) {
                            related.put(v);
                        }
                    }
                    out.put("related", related);
                }
                json(ex, out, true);
            } else if (path.equals("/video/likeVideo")) {
                int n = likes.merge(form.get("VideoID"), 1, Integer::sum);
                json(ex, new JSONObject().put("success", "true").put("likes", n), false);
            } else if (path.startsWith("/files/")) {
                File f = new File(dataDir(), "files/" + new File(path).getName());
                if (f.isFile()) {
                    send(ex, 200, path.endsWith(".mp4") ? "video/mp4" : "image/png", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else if (path.matches("/assets/sticker/sticker\\d+\\.zip")) {
                send(ex, 200, "application/zip", stickerZip(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)));
            } else if (path.equals("/playstore/API/Collageapplist.php")) {
                send(ex, 200, "application/json", Files.readAllBytes(new File(dataDir(), "moreapps.json").toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The videos of videos.json, with the likes counted here added to their own. */
    private static JSONObject[] videos() throws Exception {
        JSONArray arr = new JSONArray(new String(Files.readAllBytes(new File(dataDir(), "videos.json").toPath()), StandardCharsets.UTF_8));
        JSONObject[] out = new JSONObject[arr.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = arr.getJSONObject(i);
            int counted = likes.getOrDefault(out[i].getString("videoID"), 0);
            out[i].put("likes", String.valueOf(Integer.parseInt(out[i].optString("likes", "0")) + counted));
        }
        return out;
    }

    private static boolean sharesTag(JSONObject a, JSONObject b) {
        for (String tag : a.optString("tags").split(",")) {
            if (!tag.isEmpty() && ("," + b.optString("tags") + ",").contains("," + tag + ",")) {
                return true;
            }
        }
        return false;
    }

    private static byte[] stickerZip(String pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] images = new File(dataDir(), "stickers").listFiles();
            java.util.Arrays.sort(images);
            for (File f : images) {
                zip.putNextEntry(new ZipEntry(pack + "/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        String query = ex.getRequestURI().getRawQuery();
        String all = body.toString("UTF-8") + (query == null ? "" : "&" + query);
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return out;
    }

    private static void json(HttpExchange ex, JSONObject body, boolean base64) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        send(ex, 200, base64 ? "text/plain" : "application/json", base64 ? Base64.getEncoder().encode(bytes) : bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

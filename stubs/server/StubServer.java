import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app names, which these machines cannot reach. Serves the files of
 * stubs/data:
 * <ul>
 * <li>HTTPS on 127.0.0.1:443, chosen by Host: the speed-dial list (speeddials.example), the video
 * pattern list (raw.githubusercontent.com, the path of DownloadConfig.ANISVIDEOSURLS_PATTERN), the
 * recommended apps (recommend.example) and an icon for their images;</li>
 * <li>HTTP on 127.0.0.1:8089: a test page and the video it plays, with Range support.</li>
 * </ul>
 * Anything else is 404. Usage: java StubServer.java &lt;data dir&gt; &lt;keystore.p12&gt; &lt;password&gt;
 * (stubs/start.sh makes the key store and runs this).
 */
public class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final String PNG = "image/png";

    /** "host path" -> {file in the data dir, content type} */
    private static final Map<String, String[]> HTTPS_ROUTES = new HashMap<>();
    /** path -> {file in the data dir, content type} */
    private static final Map<String, String[]> HTTP_ROUTES = new HashMap<>();

    static {
        HTTPS_ROUTES.put("speeddials.example /supportWebSites.json", new String[]{"supportWebSites.json", JSON});
        HTTPS_ROUTES.put("raw.githubusercontent.com /example-user/VideoDownloadPattern/master/VideoDownloaderPattern.json",
                new String[]{"VideoDownloaderPattern.json", "text/plain; charset=utf-8"});
        HTTPS_ROUTES.put("recommend.example /apps.json", new String[]{"apps.json", JSON});
        HTTPS_ROUTES.put("speeddials.example /icon.png", new String[]{"icon.png", PNG});
        HTTPS_ROUTES.put("recommend.example /icon.png", new String[]{"icon.png", PNG});
        HTTP_ROUTES.put("/page.html", new String[]{"page.html", "text/html; charset=utf-8"});
        HTTP_ROUTES.put("/video.mp4", new String[]{"video.mp4", "video/mp4"});
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static Path data;

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]);
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            serve(ex, HTTPS_ROUTES.get(host + " " + ex.getRequestURI().getPath()));
        });
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        http.createContext("/", ex -> serve(ex, HTTP_ROUTES.get(ex.getRequestURI().getPath())));
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stub up: https 127.0.0.1:443, http 127.0.0.1:8089, data " + data.toAbsolutePath());
    }

    /**
     * Answers GET and HEAD with the route's file: 200 with Accept-Ranges and Content-Length, or 206
     * with Content-Range for a satisfiable "Range: bytes=" header (416 for one that is not).
     */
    private static void serve(HttpExchange ex, String[] route) throws IOException {
        try {
            String method = ex.getRequestMethod();
            boolean head = "HEAD".equals(method);
            System.out.println(method + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI()
                    + (ex.getRequestHeaders().containsKey("Range") ? " " + ex.getRequestHeaders().getFirst("Range") : ""));
            if (route == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes("UTF-8"), head);
                return;
            }
            if (!head && !"GET".equals(method)) {
                ex.getResponseHeaders().set("Allow", "GET, HEAD");
                send(ex, 405, "text/plain; charset=utf-8", new byte[0], false);
                return;
            }
            byte[] all = Files.readAllBytes(data.resolve(route[0]));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null) {
                send(ex, 200, route[1], all, head);
                return;
            }
            Matcher m = RANGE.matcher(range.trim());
            long start;
            long end;
            // A list of ranges such as bytes=0-1,5-6 does not match the pattern and gets 416 here,
            // where HTTP lets a server ignore Range and send 200.
            if (!m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
                start = -1;
                end = -1;
            } else if (m.group(1).isEmpty()) {
                // "bytes=-n": the last n bytes
                start = Math.max(0, all.length - Long.parseLong(m.group(2)));
                end = all.length - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? all.length - 1 : Math.min(Long.parseLong(m.group(2)), all.length - 1);
            }
            if (start < 0 || start >= all.length || end < start) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
                send(ex, 416, "text/plain; charset=utf-8", new byte[0], head);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
            send(ex, 206, route[1], Arrays.copyOfRange(all, (int) start, (int) end + 1), head);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

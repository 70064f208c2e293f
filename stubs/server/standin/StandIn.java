// Stand-ins for the two servers the app calls, started on loopback once per JVM (the hosts file
// beside this folder points their names at this machine):
// - the game server www.gamehost.example (HTTP): /4parole/regalo.php, /4parole/live.txt and
//   /4parole/solved.php, answered from data/gifts.txt, data/live.txt and the times it receives
//   (live.txt answers 503 while the system property standin.down is set);
// - the dictionary site it.wiktionary.org (HTTPS): /w/api.php answers a page's plain-text extract
//   as JSON, from data/pages.txt.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {
    private static final String DATA = "stubs/server/data/";
    private static final List<Long> solvedTimes = new ArrayList<>();

    /** Starts both servers unless this JVM has them already (Robolectric loads this class once per sandbox). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("standin.started") != null) return;
        System.setProperty("standin.started", "true");
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});

        HttpServer game = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        game.createContext("/4parole/regalo.php", ex -> reply(ex, gift(param(ex, "gift"))));
        game.createContext("/4parole/live.txt", ex -> {
            if (System.getProperty("standin.down") == null) reply(ex, read("live.txt"));
            else { ex.sendResponseHeaders(503, -1); ex.close(); }
        });
        game.createContext("/4parole/solved.php", ex -> reply(ex, String.valueOf(rank(Long.parseLong(param(ex, "micros"))))));
        game.setExecutor(Executors.newCachedThreadPool());
        game.start();

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        // Robolectric installs Conscrypt first among the providers; a SunJSSE server then fails its handshakes.
        SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer dictionary = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        dictionary.setHttpsConfigurator(new HttpsConfigurator(tls));
        // Reads only titles and exchars and ignores every other parameter, unlike the MediaWiki
        // API, which returns an extract only when asked with action=query and prop=extracts.
        dictionary.createContext("/w/api.php", ex -> reply(ex, page(param(ex, "titles"), Integer.parseInt(param(ex, "exchars")))));
        dictionary.setExecutor(Executors.newCachedThreadPool());
        dictionary.start();
    }

    private static String gift(String code) throws IOException {
        for (String line : read("gifts.txt").split("\n")) {
            String[] entry = line.split(" ");
            if (entry[0].equals(code)) return entry[1];
        }
        return "0";
    }

    /** 1 is the fastest of all the times received, this one included. */
    private static synchronized int rank(long time) {
        int rank = 1;
        for (long other : solvedTimes) if (other < time) rank++;
        solvedTimes.add(time);
        return rank;
    }

    private static String page(String title, int maxChars) throws IOException {
        String[] pages = read("pages.txt").split("@@ ");
        for (int id = 1; id < pages.length; id++) {
            if (!pages[id].startsWith(title + "\n")) continue;
            String extract = pages[id].substring(title.length() + 1);
            if (extract.length() > maxChars) extract = extract.substring(0, maxChars);
            return "{\"batchcomplete\":\"\",\"query\":{\"pages\":{\"" + id + "\":{\"pageid\":" + id
                    + ",\"ns\":0,\"title\":" + json(title) + ",\"extract\":" + json(extract) + "}}}}";
        }
        return "{\"query\":{\"pages\":{\"-1\":{\"ns\":0,\"title\":" + json(title) + ",\"missing\":\"\"}}}}";
    }

    private static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c == '\n') out.append("\\n");
            else if (c < 0x20 || c > 0x7e) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8);
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    private static void reply(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private StandIn() {}
}

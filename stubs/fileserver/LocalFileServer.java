// Stand-in for the app's download hosts (version databases, audio, JSON lists, images): a small
// static file server on 127.0.0.1, on a port chosen at start, serving one folder over HTTP (GET and
// HEAD). Runs and tests start it and point the base-URL setting (Remote Config settings file) at url().
// It also answers the compare service, ws/busca_compare.php?codbook=&chapter=&verse=&versao=[a, b]: for
// each version code, the verse's text from that version's database as served (versions/<code>.jpg,
// gzipped SQLite), as {"master":[{"versao":…,"text":…}]}; a version not served is left out.
package fileserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class LocalFileServer implements Closeable {
    private final HttpServer server;
    private final Path root;

    private LocalFileServer(File root) throws IOException {
        this.root = root.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.createContext("/ws/busca_compare.php", this::compare);
        server.start();
    }

    /** Serves the files under root at http://127.0.0.1:port/relative/path. */
    public static LocalFileServer start(File root) throws IOException {
        return new LocalFileServer(root);
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (!file.startsWith(root) || !Files.isRegularFile(file)
                    || !(head || "GET".equals(exchange.getRequestMethod()))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            long length = Files.size(file);
            exchange.sendResponseHeaders(200, head ? -1 : (length == 0 ? -1 : length));
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
        }
    }

    private void compare(HttpExchange exchange) throws IOException {
        try (exchange) {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : (raw == null ? "" : raw).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            JsonArray master = new JsonArray();
            for (String code : query.getOrDefault("versao", "").replaceAll("[\\[\\]\\s]", "").split(",")) {
                Path served = root.resolve("versions/" + code + ".jpg").normalize();
                if (code.isEmpty() || !served.startsWith(root) || !Files.isRegularFile(served)) continue;
                File db = File.createTempFile("compare", ".db");
                try (InputStream in = new GZIPInputStream(Files.newInputStream(served))) {
                    Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                StringBuilder text = new StringBuilder();
                try (SQLiteDatabase version = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                     Cursor c = version.rawQuery("SELECT texto FROM bible WHERE livro = ? AND capitulo = ? AND versiculo = ?",
                             new String[]{query.get("codbook"), query.get("chapter"), query.get("verse")})) {
                    while (c.moveToNext()) text.append(c.getString(0));
                } finally {
                    db.delete();
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("versao", code);
                entry.addProperty("text", text.toString());
                master.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("master", master);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

// Stand-in for the app's download hosts (version databases, audio, JSON lists, images): a small
// static file server on 127.0.0.1, on a port chosen at start, serving one folder over HTTP (GET and
// HEAD). Runs and tests start it and point the base-URL setting (Remote Config settings file) at url().
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LocalFileServer implements Closeable {
    private final HttpServer server;
    private final Path root;

    private LocalFileServer(File root) throws IOException {
        this.root = root.getCanonicalFile().toPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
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
}

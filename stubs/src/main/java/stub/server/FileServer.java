/*
 * Stand-in for the launcher's server (nav list, update info, APKs, images, ROM images), which
 * can't be had here. It serves the files of one folder by request path, whatever the host:
 * runs and tests point the fixed hosts at it with http.proxyHost=127.0.0.1 and
 * http.proxyPort=getPort(). A path ending in "/" serves that folder's index.json; a Range
 * request gets 206 with the rest of the file; a missing file gets 404. It listens on loopback only.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileServer implements HttpHandler {
    private final File root;
    private final HttpServer server;
    /** The paths asked for, in order, with the Range header where one was sent. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public FileServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends the JVM's plain HTTP traffic, whatever its host, to this server. */
    public void proxyHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(range == null ? path : path + " " + range);
        File file = new File(root, path.endsWith("/") ? path + "index.json" : path);
        try {
            if (path.contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                return;
            }
            long length = file.length();
            long start = 0;
            if (range != null && range.startsWith("bytes=")) {
                // Only the range start is read: the end of bytes=0-99 is ignored, and bytes=-500
                // sends the whole file, where HTTP asks for the last 500 bytes.
                String from = range.substring(6, range.indexOf('-'));
                start = from.isEmpty() ? 0 : Math.min(Long.parseLong(from), length);
                exchange.getResponseHeaders().set("Content-Range",
                        "bytes " + start + "-" + (length - 1) + "/" + length);
            }
            exchange.sendResponseHeaders(range != null ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK,
                    length - start == 0 ? -1 : length - start);
            InputStream in = new FileInputStream(file);
            OutputStream out = exchange.getResponseBody();
            try {
                in.skip(start);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } finally {
            exchange.close();
        }
    }
}

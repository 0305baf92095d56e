package loopback;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the house-ad host, whose address in the code names a placeholder host: an HTTP
 * server on 127.0.0.1 that serves the files of a folder (catalog.&lt;lang&gt;.json and
 * icon/&lt;name&gt;.webp, as in stubs/loopback/promo) under /housead/v1/, and 404 for anything else.
 * The app is pointed at it with the system property obdezo.promo.url set to {@link #url()}.
 */
public final class PromoServer {
    private static final String PATH = "/housead/v1/";
    private final HttpServer server;

    public PromoServer(File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, exchange -> {
            try {
                String name = exchange.getRequestURI().getPath().substring(PATH.length());
                File file = new File(folder, name);
                if (name.contains("..") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type",
                        name.endsWith(".json") ? "application/json" : "image/webp");
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}

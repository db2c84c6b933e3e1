// Stand-in for the language sites of the wiki, which can't be reached from here. A small HTTP
// server on loopback that answers as a proxy does (the full URL in the request line), so the app
// reaches it through the JVM's http.proxyHost and http.proxyPort and its site addresses stay as
// they are. It serves the page files under stubs/site/pages/<host>/<path>.html and 404 for any
// other page.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class SiteStandIn implements HttpHandler {
    private final File mPagesFolder;
    private final HttpServer mServer;

    private SiteStandIn(File pagesFolder) throws IOException {
        mPagesFolder = pagesFolder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    /**
     * Starts the server on a free loopback port and points the JVM's HTTP proxy setting at it.
     */
    public static SiteStandIn startAsProxy(File pagesFolder) throws IOException {
        SiteStandIn site = new SiteStandIn(pagesFolder);
        System.setProperty("http.proxyHost", site.mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(site.mServer.getAddress().getPort()));
        return site;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        File page = new File(new File(mPagesFolder, String.valueOf(host)), uri.getPath() + ".html");
        exchange.getRequestBody().readAllBytes();
        byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : "<html><body>Not found</body></html>".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(page.isFile() ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Tests RemoteFileUtils.exists against a local HttpServer. The server answers 200 with image/png
 * only for /logo.png and 404 with text/html for any other path. With a type prefix, a URL counts
 * as existing only when it is found and its Content-Type starts with that prefix. An existing
 * local file given as a file: URL is expected to be reported as not existing.
 */
package renretia.util;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RemoteFileUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void existsAsksTheServerForTheStatusOrTheType() throws Exception {
        // Port 0 lets the operating system pick a free port, which the URL below reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
            exchange.getResponseHeaders().set("Content-Type", found ? "image/png" : "text/html");
            // A length of -1 sends the headers with no response body, so only the status and type
            // matter.
            exchange.sendResponseHeaders(found ? 200 : 404, -1);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();

            assertTrue(RemoteFileUtils.exists(url + "/logo.png"));
            assertFalse(RemoteFileUtils.exists(url + "/missing.png"));
            assertTrue(RemoteFileUtils.exists(url + "/logo.png", "image/"));
            assertFalse(RemoteFileUtils.exists(url + "/logo.png", "text/"));
            // A matching type does not make a missing file exist
            assertFalse(RemoteFileUtils.exists(url + "/missing.png", "text/"));
            assertFalse(RemoteFileUtils.exists(tmp.newFile().toURI().toString()));
        } finally {
            server.stop(0);
        }
    }
}

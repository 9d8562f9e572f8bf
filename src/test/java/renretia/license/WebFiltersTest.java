/*
 * Runs an embedded Jetty on a loopback port under context /app, with a licence limited to the
 * developer environment. An outer filter reads the MDC requestId after the whole chain has
 * returned, and the servlet echoes contextPath and requestId from the MDC. Together they show what
 * the filters put into the MDC during a request and what is left afterwards. Requests go out as
 * raw HTTP/1.1 over a socket, so each test can set the Host header freely.
 */
package renretia.license;

import com.google.inject.servlet.GuiceFilter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.MDC;

import renretia.RenreTiaApplication;
import renretia.Start;
import renretia.TestSupport;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The library's filters in Jetty behind GuiceFilter, as the example joins them.
 */
public class WebFiltersTest {

    /**
     * Static and class-level because one server and one application start serve every test.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static Server server;
    private static int port;
    /**
     * Written on a Jetty request thread and read on the test thread. The "unset" starting value
     * tells a value that was never written apart from a written null.
     */
    private static volatile String requestIdAfter = "unset";

    @BeforeClass
    public static void start() throws Exception {
        TestSupport.isolate(tmp);
        TestSupport.licence("host: *", "email: a@b.c", "environment: developer");
        // Port 0 lets the operating system pick a free port, which is read back once the server
        // has started.
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ServletContextHandler handler = new ServletContextHandler();
        handler.setContextPath("/app");
        // Added before GuiceFilter, so it wraps it. Its code after chain.doFilter runs only when
        // GuiceFilter and everything behind it have returned.
        handler.addFilter(new FilterHolder(new Filter() {
            @Override
            public void init(FilterConfig filterConfig) {
            }

            @Override
            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, javax.servlet.ServletException {
                chain.doFilter(request, response);
                requestIdAfter = MDC.get("requestId");
            }

            @Override
            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print("context=" + MDC.get("contextPath") + " id=" + MDC.get("requestId"));
            }
        }), "/*");
        server.setHandler(handler);
        // The application is started with the handler's servlet context before the server begins
        // taking requests.
        RenreTiaApplication.getInstance().start(new Start(), handler.getServletContext());
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        RenreTiaApplication.getInstance().shutdown();
        TestSupport.clear();
    }

    private static String get(String host) throws IOException {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            OutputStream out = socket.getOutputStream();
            // "Connection: close" makes the server end the response by closing the socket. Reading
            // to the end of the stream then returns the whole response, status line included.
            out.write(("GET /app/ HTTP/1.1\r\nHost: " + host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (InputStream in = socket.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        }
    }

    @Test
    public void aDeveloperLicenceAnswersOnlyLocalhost() throws IOException {
        // Under the developer licence, a Host other than localhost gets 403, while localhost with
        // the port gets 200.
        assertTrue(get("example.com").startsWith("HTTP/1.1 403"));
        assertTrue(get("localhost:" + port).startsWith("HTTP/1.1 200"));
    }

    @Test
    public void theRequestIsInTheMdcOnlyWhileItIsServed() throws IOException {
        String first = get("localhost");
        String second = get("localhost");

        // Each request sees the context path, and its id differs from the other request's. The id
        // is 36 characters of hex digits and hyphens. requestIdAfter, left by the last request,
        // must be null, so the id is gone once the chain returns.
        assertTrue(first, first.contains("context=/app id="));
        assertNotEquals(first.substring(first.indexOf("id=")), second.substring(second.indexOf("id=")));
        assertTrue(first.matches("(?s).*id=[0-9a-f-]{36}.*"));
        assertNull(requestIdAfter);
    }
}

/*
 * Runs a demonstration web server. It builds a Jetty server on localhost, puts GuiceFilter in
 * front of a catch-all servlet that writes "ok", and starts the application with the handler's
 * servlet context. It then registers a shutdown hook and blocks the main thread until the server
 * stops.
 */
package renretia.example;

import com.google.inject.servlet.GuiceFilter;

import java.io.IOException;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import renretia.RenreTiaApplication;
import renretia.Start;

/**
 * Starts the library in an embedded Jetty on localhost (-Dport, default 8080), with its servlet
 * filters on every request in front of a servlet that answers "ok".
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Integer.getInteger reads the system property "port", so 8080 is used when that property
        // is absent or not a number.
        connector.setPort(Integer.getInteger("port", 8080));
        server.addConnector(connector);

        ServletContextHandler handler = new ServletContextHandler();
        // Only REQUEST dispatches pass the filter, so forwards and includes skip it.
        handler.addFilter(GuiceFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.setContentType("text/plain");
                response.getWriter().print("ok");
            }
        }), "/*");
        server.setHandler(handler);

        // The injector and its ServletModules must exist before GuiceFilter initialises
        RenreTiaApplication.getInstance().start(new Start(), handler.getServletContext());
        // join below never returns while the server runs, so this hook is the path by which
        // shutdown runs when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> RenreTiaApplication.getInstance().shutdown()));

        server.start();
        server.join();
    }
}

// Stand-in for the game's ad server (JDK only). GET /config answers with stubs/config.json; GET
// /report?posId=&state=&msg= takes one ad state report and prints it. Start it from the project's root:
// java stubs/server/adserver/AdServer.java [port]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    public static final int PORT = 8765;
    /** Every report received, as its decoded query "posId=..&state=..&msg=..". */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", ex -> reply(ex, Files.readAllBytes(Paths.get("stubs/config.json"))));
        server.createContext("/report", ex -> {
            String report = URLDecoder.decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            REPORTS.add(report);
            System.out.println("report " + report);
            reply(ex, new byte[0]);
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("ad server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
    }
}

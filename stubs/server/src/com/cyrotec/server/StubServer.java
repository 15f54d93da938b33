package com.cyrotec.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 answering the paths the app calls
 * from an in-memory store seeded from a JSON file. The app reaches it through the system property
 * cyrotec.server = {@link #url()}.
 * Run: java -cp CLASSES:GSON_JAR com.cyrotec.server.StubServer [--port 8080] [--data stubs/server/data.json]
 */
public final class StubServer {
    private final HttpServer http;
    private final Store store;

    private StubServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
    }

    /** Starts a server on a loopback port (0 = any free port) with the data of the given file. */
    public static StubServer start(int port, String dataFile) {
        try {
            Store store = Store.load(dataFile);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StubServer server = new StubServer(http, store);
            store.setBaseUrl(server.url());
            Router router = new Router(store);
            new AccountRoutes(store).register(router);
            new ImageRoutes(store).register(router);
            new PageRoutes(store).register(router);
            new MineRoutes(store).register(router);
            new HomeRoutes(store).register(router);
            new SearchRoutes(store).register(router);
            new CommodityRoutes(store).register(router);
            new ActivityRoutes(store).register(router);
            new OldVersionRoutes(store).register(router);
            new ProfileRoutes(store).register(router);
            http.createContext("/", router);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        int port = 8080;
        String data = "stubs/server/data.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--data" -> data = args[i + 1];
                default -> throw new IllegalArgumentException("unknown option " + args[i] + " (use --port N, --data FILE)");
            }
        }
        StubServer server = start(port, data);
        System.out.println("Stand-in server for the app listening at " + server.url() + "  (run the app with -Dcyrotec.server=" + server.url() + ")");
    }
}

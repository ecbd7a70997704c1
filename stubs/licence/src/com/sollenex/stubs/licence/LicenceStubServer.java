// Stand-in for the maker's public licence and pairing API, used by the tests and the start; it always refuses.
package com.sollenex.stubs.licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Answers every request, whatever its method or path, with HTTP 403 and a JSON refusal. */
public final class LicenceStubServer {
    private static final byte[] REFUSAL = "{\"ok\":false,\"error\":\"refused by the stand-in\"}".getBytes(StandardCharsets.UTF_8);
    private final HttpServer server;
    private final ExecutorService pool;

    private LicenceStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "licence-stub"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", LicenceStubServer::refuse);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static LicenceStubServer start(int port) {
        try { return new LicenceStubServer(port); } catch (IOException e) { throw new IllegalStateException("licence stub: " + e, e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    private static void refuse(HttpExchange exchange) throws IOException {
        try (exchange; InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            in.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(403, REFUSAL.length);
            out.write(REFUSAL);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        LicenceStubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("LICENCE_URL=" + stub.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}

/*
 * HTTP server on a free loopback port that answers every path with the same 200 reply and counts
 * requests. Tests point GdInit.serverUrl at its url() to force a server answer of their choice,
 * and must call stop() to free the port.
 */
package com.soldetix.example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A server on a free loopback port that gives every request the same reply and counts them: the
 * answers (login expired, request failed) that the SDK server stand-in has no cause to give.
 */
public class ScriptedServer implements HttpHandler {
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;
    private final byte[] reply;

    public ScriptedServer(String reply) throws IOException {
        this.reply = reply.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; url() reads the actual port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The request body is read before replying, so the client's write completes. The counter
        // is atomic because the server's thread and the test thread both touch it.
        exchange.getRequestBody().readAllBytes();
        requests.incrementAndGet();
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    public void stop() {
        server.stop(0);
    }
}

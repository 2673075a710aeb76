/*
 * Stand-in for our log server, which can't be had here: an HTTP server on this machine that
 * answers each upload with 200 and keeps its body. The start and the tests point the setting
 * BoxerHttpBackend.PREF_LOG_UPLOAD_URL at url().
 */
package com.jalvidor.http.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServerStandIn {

    private final HttpServer mServer;
    private final List<String> mReceived = new CopyOnWriteArrayList<>();

    public LogServerStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/logs", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                mReceived.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/logs";
    }

    /** The bodies of the uploads received, oldest first */
    public List<String> received() {
        return mReceived;
    }

    public void stop() {
        mServer.stop(0);
    }
}

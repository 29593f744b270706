package com.privetix.android.tools;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class UrlManagerTest {

    @Test
    public void followsEveryRedirectToTheLastUrl() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/a")) exchange.getResponseHeaders().add("Location", base + "/b");
            if (path.equals("/b")) exchange.getResponseHeaders().add("Location", base + "/video.mp4");
            // A length of -1 sends the headers with no body. Each answer is therefore a bare 302
            // with a Location header, or the final 200.
            exchange.sendResponseHeaders(path.equals("/video.mp4") ? 200 : 302, -1);
            exchange.close();
        });
        server.start();
        try {
            // Two hops are followed here, /a to /b and /b to /video.mp4, so the method must keep
            // going past the first redirect.
            assertEquals(base + "/video.mp4", UrlManager.getRealUrlFromRedirectUrl(base + "/a"));
            // an unreachable URL comes back unchanged
            assertEquals("http://127.0.0.1:1/x", UrlManager.getRealUrlFromRedirectUrl("http://127.0.0.1:1/x"));
        } finally {
            server.stop(0);
        }
    }
}

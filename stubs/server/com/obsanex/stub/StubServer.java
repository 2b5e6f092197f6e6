// Stand-in server: answers, on this machine, for the hosts the app names (stubs/hosts.txt), one handler per host.
package com.obsanex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 443 and plain HTTP on 80 of -Dstub.ip; each request goes to the handler of its Host header. Started once
 * per JVM, outside Robolectric's class loaders: by {@link StubListener} for the tests, by Start.main for the start.
 */
public class StubServer {

    private static final Map<String, Handler> handlers = new HashMap<>();
    private static boolean started;

    /** A new host: add it to stubs/hosts.txt and put its handler here. */
    private static void register(StubData data) {
        handlers.put("api.themoviedb.org", new TmdbHandler(data));
        handlers.put("image.tmdb.org", new ImageHandler(data));
        handlers.put("api.trakt.tv", new TraktHandler(data));
        handlers.put("api.thetvdb.com", new TvdbHandler(data));
        handlers.put("catalog.server", new CatalogHandler(data));
        handlers.put("teatv.xyz", new ConfigHandler(data));
        handlers.put("5movies.to", new FiveMoviesHandler(data));
        OpenSubtitlesHandler openSubtitles = new OpenSubtitlesHandler(data);
        handlers.put("api.opensubtitles.org", openSubtitles);
        handlers.put("dl.opensubtitles.org", openSubtitles);
        handlers.put("subscene.com", new SubsceneHandler(data));
        for (String[] host : VideoHostHandler.HOSTS) handlers.put(host[0], new VideoHostHandler(data, host));
        handlers.put("watchserieshd.co", new ServerListHandler(data));
        handlers.put("ww3.series9.ac", new ServerListHandler(data));
        handlers.put("fcdn.stream", new FcdnHandler(data));
        handlers.put("www.watchepisodeseries1.com", new WatchEpisodeHandler(data));
        handlers.put("moviesjoy.cam", new MoviesJoyHandler(data));
        handlers.put("www.primewire.ag", new PrimewireHandler(data));
        handlers.put("solarmovie.mom", new SolarMovieHandler(data));
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        register(StubData.load());
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        char[] pass = System.getProperty("stub.pass").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keys.load(in, pass);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        // Sets up the JDK's TLS classes now: once Robolectric puts Conscrypt first among the providers, they fail to.
        tls.createSSLEngine();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https);
        serve(HttpServer.create(new InetSocketAddress(ip, 80), 0));
        started = true;
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Handler.Request request = new Handler.Request(exchange);
        Handler handler = handlers.get(request.host);
        int code = 200;
        Object body;
        try {
            if (handler == null) throw new Handler.Status(404, "no stand-in for " + request.host);
            synchronized (handler) {
                body = handler.answer(request);
            }
        } catch (Handler.Status status) {
            code = status.code;
            body = handler == null ? status.getMessage() : handler.error(status);
            if (code / 100 == 3) exchange.getResponseHeaders().set("Location", status.getMessage());
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : String.valueOf(body).getBytes("UTF-8");
        // Every byte body is labelled image/png, including the subtitle zips, unlike real download
        // hosts, which do not label a zip as an image.
        String type = body instanceof byte[] ? "image/png"
                : body instanceof com.google.gson.JsonElement ? "application/json" : "text/html";
        exchange.getResponseHeaders().set("Content-Type", type + (body instanceof byte[] ? "" : "; charset=utf-8"));
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

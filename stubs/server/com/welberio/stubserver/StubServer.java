// Stand-in server for the outside services the app talks to: the app's backend (the code's *.example hosts),
// Foursquare's venue search and the payment gateway, all on one port of this machine. Not the real services:
// it keeps its state in memory, starting from data.json beside it. Run: StubServer [port] (default 8089).
package com.welberio.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StubServer {

    /** Answers one request; its parameters are the query's and the JSON or form body's, as strings. */
    public interface Handler {
        Object handle(Map<String, String> req) throws Exception;
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final HttpServer http;
    public final Store store;

    public StubServer(int port) throws IOException {
        store = new Store();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        CoreApi.register(this);
        TaxiApi.register(this);
        PlacesApi.register(this);
        KitchenApi.register(this);
        PaymentGateway.register(this);
    }

    /**
     * Routes requests whose path ends with the given path, and, when the key carries "?task=x",
     * whose task parameter is x.
     */
    public void on(String key, Handler handler) {
        routes.put(key, handler);
    }

    /** Answers a request in-process as the route for the path would; null if none (one stand-in asking another). */
    public Object call(String path, Map<String, String> req) throws Exception {
        Handler handler = route(path, req);
        return handler == null ? null : handler.handle(req);
    }

    private Handler route(String path, Map<String, String> req) {
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] key = route.getKey().split("\\?task=");
            if (path.endsWith(key[0]) && (key.length == 1 || key[1].equals(req.get("task")))) {
                return route.getValue();
            }
        }
        return null;
    }

    public StubServer start() {
        http.start();
        log("listening on http://127.0.0.1:" + port());
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> req = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), req);
        String body = read(ex.getRequestBody());
        if (body.trim().startsWith("{")) {
            Map<?, ?> json = JSON.readValue(body, Map.class);
            for (Map.Entry<?, ?> e : json.entrySet()) {
                req.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        } else {
            parseForm(body, req);
        }
        Handler handler = route(path, req);
        int code = 200;
        byte[] out;
        String type = "application/json";
        try {
            Object result;
            if (handler == null) {
                code = 404;
                result = "no such service: " + path;
            } else {
                synchronized (store) {
                    result = handler.handle(req);
                }
            }
            if (result instanceof String) {
                type = "text/html";
                out = ((String) result).getBytes(StandardCharsets.UTF_8);
            } else if (result instanceof byte[]) {
                type = "image/png";
                out = (byte[]) result;
            } else {
                out = JSON.writeValueAsBytes(result);
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
    }
}

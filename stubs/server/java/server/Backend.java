// Stand-in for the app's backend: an in-process HTTP server on 127.0.0.1 answering the app's form posts from the store.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/** Base URL http://127.0.0.1:port/ (routes are paths below it); images under http://127.0.0.1:port/attachs/. */
public class Backend {
    public static final String IMAGE_PREFIX = "attachs/";
    /** A 64x64 plain grey PNG, the placeholder art every image path answers. */
    private static final byte[] PLACEHOLDER = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATElEQVR42u3PMQ0AAAwDoPr3WC+VsHsJOCB9LgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIClwHG2HJobrTcqgAAAABJRU5ErkJggg==");
    private static HttpServer server;
    /** The base URL, read by handlers without the lock that stop() holds while it waits for them. */
    private static volatile String base;

    /** Starts the server with a fresh store on the given port (0 = any free port) and returns the port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        Routes.store = Store.load();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The base URL the server answers under, e.g. for links to its own pages. */
    static String base() {
        return base;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith(IMAGE_PREFIX)) {
            send(exchange, 200, "image/png", PLACEHOLDER);
            return;
        }
        Routes.Route route = Routes.TABLE.get(path);
        if (route == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply;
        try {
            reply = route.handle(request(exchange));
        } catch (Refusal refusal) {
            reply = Routes.refused(refusal);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Req request(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        parseQuery(exchange.getRequestURI().getRawQuery(), form);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9), form, files);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), form);
        }
        String data = form.get("data");
        JsonObject json = new JsonObject();
        if (data != null && !data.isEmpty()) {
            try {
                json = JsonParser.parseString(data).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal(Refusal.REFUSED, "参数格式错误");
            }
        }
        return new Req(form, files, json, cookie(exchange, "KT-TOKEN"));
    }

    private static void parseQuery(String query, Map<String, String> form) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Text parts go to form (UTF-8), file parts to files (field name -> file name). */
    private static void parseMultipart(String body, String boundary, Map<String, String> form, Map<String, String> files) {
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String value = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (fileName != null) {
                files.put(name, fileName);
            } else if (name != null) {
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String headers, String param) {
        int start = headers.indexOf(" " + param + "=\"");
        if (start < 0) {
            start = headers.indexOf(";" + param + "=\"");
        }
        if (start < 0) {
            return null;
        }
        start += param.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static String cookie(HttpExchange exchange, String name) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Stand-in for the update server, on loopback: holds one release and its file. GET /api/rest with
 * method=App.version.update.info and fields={"version":...} answers the release when it is newer
 * than the asked version, else a non-zero errcode; GET /version/android/<file> serves the file.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UpdateServer implements AutoCloseable {

    private final HttpServer server;
    private final JsonObject release = new JsonObject();
    private final byte[] file;

    public UpdateServer(String version, String filepath, String remark, String needed, byte[] file) throws IOException {
        release.addProperty("version", version);
        release.addProperty("updatetime", "2026-12-01 10:00:00");
        release.addProperty("filepath", filepath);
        release.addProperty("remark", remark);
        release.addProperty("needed", needed);
        this.file = file;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** The address for the update setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (uri.getPath().equals("/version/android/" + release.get("filepath").getAsString())) {
            send(exchange, 200, file);
            return;
        }
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        if (!uri.getPath().equals("/api/rest") || !"App.version.update.info".equals(query.get("method"))) {
            send(exchange, 404, new byte[0]);
            return;
        }
        JsonObject answer = new JsonObject();
        String asked = new Gson().fromJson(query.get("fields"), JsonObject.class).get("version").getAsString();
        if (compare(release.get("version").getAsString(), asked) > 0) {
            answer.addProperty("errcode", "0");
            answer.add("result", release);
        } else {
            answer.addProperty("errcode", "1");
            answer.addProperty("errmsg", "已是最新版本");
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

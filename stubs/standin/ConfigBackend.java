// Stand-in for the app's config backend (the endpoint SplashActivity POSTs its package name to):
// a small HTTP server on 127.0.0.1 that answers from its own data file, standin/config.json.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * POST /api/config.php with the form field "package" answers that package's entry of
 * config.json ("adname", the four ad ids, "data" of promoted apps); a package not in the file gets
 * the file's "unknown" answer, which has no "data". GET /logo.png answers a small PNG, the logo
 * the promoted apps point at. The data file is read from the classpath (standin/config.json), or
 * else from stubs/standin/config.json under the working directory.
 */
public class ConfigBackend {
    public static final String CONFIG_PATH = "/api/config.php";
    public static final String LOGO_PATH = "/logo.png";

    private HttpServer server;
    private JsonObject config;

    public void start() throws IOException {
        config = JsonParser.parseString(readDataFile()).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(CONFIG_PATH, this::answerConfig);
        server.createContext(LOGO_PATH, this::answerLogo);
        server.start();
    }

    /** http://127.0.0.1:port, what {server} stands for in the data file. */
    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The endpoint to POST to (SplashActivity.apiUrl). */
    public String url() {
        return baseUrl() + CONFIG_PATH;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String readDataFile() throws IOException {
        try (InputStream in = ConfigBackend.class.getResourceAsStream("/standin/config.json")) {
            if (in != null) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return new String(Files.readAllBytes(Paths.get("stubs/standin/config.json")), StandardCharsets.UTF_8);
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain; charset=utf-8", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String packageName = parseForm(body).get("package");
        JsonObject packages = config.getAsJsonObject("packages");
        JsonObject answer = packageName != null && packages.has(packageName)
                ? packages.getAsJsonObject(packageName)
                : config.getAsJsonObject("unknown");
        String json = answer.toString().replace("{server}", baseUrl());
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private void answerLogo(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, new Color(40 + x * 4, 90, 40 + y * 4).getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** application/x-www-form-urlencoded: name=value pairs joined by '&'. */
    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

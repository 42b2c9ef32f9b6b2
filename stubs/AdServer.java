/*
 * Stand-in for the ad service that AdLoader asks for a banner. It is not the real service: it
 * answers every ad request with status OK, a client id, a click URL and a banner image of its own.
 * Run with the JDK alone: java stubs/AdServer.java PORT
 * The MIDlet reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {
    private static final AtomicInteger nextClientId = new AtomicInteger(1000);

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        String base = "http://127.0.0.1:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, base);
            } catch (RuntimeException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("ad stand-in listening on " + base);
    }

    private static void handle(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        System.out.println("request " + path + " " + query);
        if (path.endsWith("/clientRequestAd")) {
            String cid = query.getOrDefault("cid", "-1");
            if (cid.equals("-1")) {
                cid = String.valueOf(nextClientId.getAndIncrement());
            }
            int w = Integer.parseInt(query.getOrDefault("w", "176"));
            String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<tns:Response Error=\"OK\" xmlns:tns=\"urn:ad-stand-in\">\n"
                    + "<tns:Client Id=\"" + cid + "\"></tns:Client>\n"
                    + "<tns:Ad><tns:URL>" + base + "/click?aid=" + query.get("aid") + "</tns:URL>\n"
                    + "<tns:Image>" + base + "/banner.png?w=" + w + "&amp;h=" + query.getOrDefault("h", "40")
                    + "</tns:Image></tns:Ad>\n</tns:Response>\n";
            send(exchange, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/banner.png")) {
            send(exchange, "image/png", banner(Integer.parseInt(query.getOrDefault("w", "176"))));
        } else {
            send(exchange, "text/plain", "ad clicked\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** a banner as wide as the screen, in a banner's shape */
    private static byte[] banner(int width) throws IOException {
        int height = Math.max(12, width / 6);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x2e7d32));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.drawString("Ad stand-in", 6, height / 2 + 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }
}

package consentapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the consent API the app asks whether ad consent is needed (the real server can't
 * be reached from here). It serves the three paths the app calls:
 * <ul>
 * <li>api/custom-soundboard/consent/ad-providers-hash: the Base64 SHA-256 of the provider list;</li>
 * <li>api/custom-soundboard/consent/get-country-code: the country of the client's address, from
 * the table it is given (status 1 for an address it doesn't know);</li>
 * <li>static/ad_providers.json: the provider list, read from a file.</li>
 * </ul>
 * Run: {@code java stubs/consentapi/ConsentApiServer.java PORT PROVIDERS_FILE [ADDRESS=COUNTRY ...]}
 */
public class ConsentApiServer {

    private final HttpServer server;

    public ConsentApiServer(int port, String providersFile, Map<String, String> countries) throws IOException {
        byte[] providers = Files.readAllBytes(Paths.get(providersFile));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/custom-soundboard/consent/ad-providers-hash",
                exchange -> send(exchange, 200, "{\"status\":0,\"hash\":\"" + sha256Base64(providers) + "\"}"));
        server.createContext("/api/custom-soundboard/consent/get-country-code", exchange -> {
            String country = countries.get(exchange.getRemoteAddress().getAddress().getHostAddress());
            send(exchange, 200, country == null ? "{\"status\":1}" : "{\"status\":0,\"countryCode\":\"" + country + "\"}");
        });
        server.createContext("/static/ad_providers.json", exchange -> send(exchange, 200, new String(providers, StandardCharsets.UTF_8)));
        server.start();
    }

    /** The address to point the app's consent API preference at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256Base64(byte[] data) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> countries = new HashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] entry = args[i].split("=", 2);
            countries.put(entry[0], entry[1]);
        }
        ConsentApiServer server = new ConsentApiServer(Integer.parseInt(args[0]), args[1], countries);
        System.out.println("Consent API stand-in at " + server.getBaseUrl());
    }
}

/*
 * Stand-in for the app's outside servers, which no machine here reaches: the two rate sources
 * (the currconv "convert" API and the apilayer "live" API), the currency-names JSON and
 * geoplugin's IP lookup. It answers each on the same path as the real one, from its own table of
 * USD-based rates (rates.txt beside it), names from java.util.Currency and the currency of this
 * machine's locale or of the command line. The app is pointed at it with the system property
 * upricelight.host. Start: java stubs/RatesServer.java [port] [fail-first|fail-both] [CODE]
 */
package co.drabelia.upricelight.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class RatesServer {
    /** Which sources answer with an HTTP error: 0 none, 1 the first, 2 both. */
    public volatile int failing;
    public volatile String ipCurrency;
    public final Map<String, Double> rates = new TreeMap<>();
    private final HttpServer server;

    public RatesServer(int port, String ratesFile, String ipCurrency) throws IOException {
        this.ipCurrency = ipCurrency;
        for (String line : Files.readAllLines(Paths.get(ratesFile), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 2 && !line.startsWith("#")) {
                rates.put(parts[0], Double.valueOf(parts[1]));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Any apiKey in the query is ignored here, while the currconv service rejects requests
        // without a valid key.
        server.createContext("/api/v7/convert", exchange -> answer(exchange, failing >= 1 ? null : pairs(query(exchange, "q"))));
        server.createContext("/api/live", exchange -> answer(exchange, failing >= 2 ? null
                : "{\"success\":true,\"source\":\"USD\",\"quotes\":" + quotes() + "}"));
        server.createContext("/api/currencies.json", exchange -> answer(exchange, names()));
        // Always answers the given code whatever address asks, unlike geoplugin, which looks up
        // the caller's IP.
        server.createContext("/json.gp", exchange -> answer(exchange, "{\"geoplugin_currencyCode\":\"" + this.ipCurrency + "\"}"));
        server.start();
    }

    /** The address to give the app as upricelight.host. */
    public String host() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"USD_EUR":0.915,…} for the pairs asked that both codes of are known. */
    private String pairs(String asked) {
        StringBuilder json = new StringBuilder("{");
        for (String pair : asked.split(",")) {
            String[] codes = pair.split("_");
            if (codes.length == 2 && rates.containsKey(codes[0]) && rates.containsKey(codes[1])) {
                json.append(json.length() > 1 ? "," : "").append('"').append(pair).append("\":")
                        .append(rates.get(codes[1]) / rates.get(codes[0]));
            }
        }
        return json.append('}').toString();
    }

    /** {"USDAED":3.6725,…} for every code. */
    private String quotes() {
        StringBuilder json = new StringBuilder("{");
        for (String code : rates.keySet()) {
            json.append(json.length() > 1 ? "," : "").append("\"USD").append(code).append("\":").append(rates.get(code));
        }
        return json.append('}').toString();
    }

    /** Code -> English name for the codes that java.util.Currency knows. */
    private String names() {
        StringBuilder json = new StringBuilder("{");
        for (String code : rates.keySet()) {
            try {
                String name = Currency.getInstance(code).getDisplayName(Locale.ENGLISH).replace("\"", "'");
                json.append(json.length() > 1 ? "," : "").append('"').append(code).append("\":\"").append(name).append('"');
            } catch (IllegalArgumentException notIso) {
                // BTC and withdrawn codes have no name here
            }
        }
        return json.append('}').toString();
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : query == null ? new String[0] : query.split("&")) {
            if (part.startsWith(key + "=")) {
                return URLDecoder.decode(part.substring(key.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    /** 200 with the JSON, or 503 when it is null. */
    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = (json == null ? "{\"error\":\"unavailable\"}" : json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(json == null ? 503 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        String fail = args.length > 1 ? args[1] : "";
        String country = Locale.getDefault().getCountry();
        String code = args.length > 2 ? args[2] : country.isEmpty() ? "USD" : Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        RatesServer server = new RatesServer(port, "stubs/rates.txt", code);
        server.failing = fail.equals("fail-both") ? 2 : fail.equals("fail-first") ? 1 : 0;
        System.out.println("rates stand-in on " + server.host());
    }
}

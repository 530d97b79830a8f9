package co.drabelia.upricelight.forweb;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches the rates, the currency names and the caller's currency as JSON. The system property
 * "upricelight.host" (such as http://127.0.0.1:8089) sends every request to that host, keeping the
 * path and query; unset, the URLs are used as written.
 */
class JsonGetter {
    private static final String NAMES_URL = "https://openexchangerates.org/api/currencies.json";
    private static final String IP_URL = "http://www.geoplugin.net/json.gp";

    /**
     * Reads {"USD_EUR":0.92,…} or {"quotes":{"USDEUR":0.92,…},…} into code -> value as text.
     */
    static CurrencyResponse getResponse(String url) throws IOException {
        JsonObject json = read(url);
        // Unwraps the "quotes" object; otherwise the top-level keys are the codes.
        if (json.has("quotes")) {
            json = json.getAsJsonObject("quotes");
        }
        CurrencyResponse response = new CurrencyResponse();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // A number comes out as its text, so 0.92 becomes "0.92". A value that is an object
            // throws instead.
            response.getRates().put(entry.getKey(), entry.getValue().getAsString());
        }
        return response;
    }

    /**
     * Code -> full name; empty when the names can't be had.
     */
    static CurrencyResponse getResponseNames() {
        try {
            return getResponse(NAMES_URL);
        } catch (Exception e) {
            return new CurrencyResponse();
        }
    }

    /**
     * The caller's currency from its IP address, or null when it can't be had.
     */
    static CurrencyIpResponse getResponseIp() {
        try {
            return new Gson().fromJson(read(IP_URL), CurrencyIpResponse.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject read(String url) throws IOException {
        String host = System.getProperty("upricelight.host");
        if (host != null) {
            url = host + new URL(url).getFile();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 10 s more to read; past either limit the call throws.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // A status of 400 or more makes getInputStream throw. A body that is not an object makes
        // getAsJsonObject throw.
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }
}

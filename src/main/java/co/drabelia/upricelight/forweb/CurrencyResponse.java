/*
 * Holds currency pair keys mapped to rate strings, starting as an empty TreeMap.
 */
package co.drabelia.upricelight.forweb;

import java.util.Map;
import java.util.TreeMap;

class CurrencyResponse {
    private Map<String, String> quotes = new TreeMap<>();
    Map<String, String> getRates() {
            return quotes;
    }
}

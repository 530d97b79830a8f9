/*
 * Holds one currency code; its setter takes no argument and always stores "USD".
 */
package co.drabelia.upricelight.forweb;

class CurrencyIpResponse {
    private String geoplugin_currencyCode;

    String getgeoplugin_currencyCode() {
        return geoplugin_currencyCode;
    }

    void setgeoplugin_currencyCode() {
        geoplugin_currencyCode = "USD";
    }
}

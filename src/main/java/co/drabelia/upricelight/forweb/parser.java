/*
 * Refreshes currency rates off the UI thread and stores them in shared preferences. doInBackground
 * first fetches an IP-based currency code, then mainTry requests rates from a primary source; if
 * that request throws, emergencyTry tries a fallback source. Either path turns each rate entry
 * into a ConvertorModel with its code and full name, serializes the list with Gson, saves it under
 * "BBB" or "AAA" and sets allDone. onPostExecute stamps the time on success, then either moves
 * from SplashActivity to ConvertorActivity or calls stopUpdate on ConvertorActivity.
 */
package co.drabelia.upricelight.forweb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.activities.SplashActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

public class parser extends AsyncTask<String, String, String> {
    /**
     * Each thread sees its own value, so get() returns the activity only on the thread that called
     * setActivity; on any other thread it returns null.
     */
    private final ThreadLocal<Activity> activity = new ThreadLocal<Activity>() {
        @Override
        protected Activity initialValue() {
            return null;
        }
    };
    private CurrencyIpResponse currencyIpResponse;
    private SharedPreferences.Editor editor;
    private SharedPreferences mValues;
    /**
     * True only after one source's rates were saved; onPostExecute uses it to decide whether to
     * stamp "CurrentTime".
     */
    private boolean allDone = false;

    /**
     * Must be called before execute, because mainTry and onPostExecute use mValues, which is only
     * set here and only for a non-null activity.
     */
    public void setActivity(Activity activity) {
        this.activity.set(activity);
        if (this.activity.get() != null) {
            mValues = this.activity.get().getSharedPreferences(this.activity.get().getPackageName()+"Values", 0);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Fetched first so either rate path can save its currency code as "CodeFrom".
        currencyIpResponse = JsonGetter.getResponseIp();
        mainTry();
        return "Executed";
    }

    private void mainTry() {
        editor = mValues.edit();
        Map<String, String> rateMap;
        String currenciesJSON;
        // Stays null when the request throws, which skips the block below, so only emergencyTry's
        // result gets saved.
        CurrencyResponse response = null;
        try {
            response = JsonGetter.getResponse("https://api.currconv.com/api/v7/convert?q=USD_AED,USD_AFN,USD_ALL,USD_AMD,USD_ANG,USD_AOA,USD_ARS,USD_AUD,USD_AWG,USD_AZN,USD_BAM,USD_BBD,USD_BDT,USD_BGN,USD_BHD,USD_BIF,USD_BND,USD_BOB,USD_BRL,USD_BSD,USD_BTC,USD_BTN,USD_BWP,USD_BYR,USD_BYN,USD_BZD,USD_CAD,USD_CDF,USD_CHF,USD_CLP,USD_CNY,USD_COP,USD_CRC,USD_CUP,USD_CVE,USD_CZK,USD_DJF,USD_DKK,USD_DOP,USD_DZD,USD_EGP,USD_ERN,USD_ETB,USD_EUR,USD_FJD,USD_FKP,USD_GBP,USD_GEL,USD_GHS,USD_GIP,USD_GMD,USD_GNF,USD_GTQ,USD_GYD,USD_HKD,USD_HNL,USD_HRK,USD_HTG,USD_HUF,USD_IDR,USD_ILS,USD_INR,USD_IQD,USD_IRR,USD_ISK,USD_JMD,USD_JOD,USD_JPY,USD_KES,USD_KGS,USD_KHR,USD_KMF,USD_KPW,USD_KRW,USD_KWD,USD_KYD,USD_KZT,USD_LAK,USD_LBP,USD_LKR,USD_LRD,USD_LSL,USD_LVL,USD_LYD,USD_MAD,USD_MDL,USD_MGA,USD_MKD,USD_MMK,USD_MNT,USD_MOP,USD_MRO,USD_MUR,USD_MVR,USD_MWK,USD_MXN,USD_MYR,USD_MZN,USD_NAD,USD_NGN,USD_NIO,USD_NOK,USD_NPR,USD_NZD,USD_OMR,USD_PAB,USD_PEN,USD_PGK,USD_PHP,USD_PKR,USD_PLN,USD_PYG,USD_QAR,USD_RON,USD_RSD,USD_RUB,USD_RWF,USD_SAR,USD_SBD,USD_SCR,USD_SDG,USD_SEK,USD_SGD,USD_SHP,USD_SLL,USD_SOS,USD_SRD,USD_STD,USD_SYP,USD_SZL,USD_THB,USD_TJS,USD_TMT,USD_TND,USD_TOP,USD_TRY,USD_TTD,USD_TWD,USD_TZS,USD_UAH,USD_UGX,USD_USD,USD_UYU,USD_UZS,USD_VEF,USD_VND,USD_VUV,USD_WST,USD_XAF,USD_XCD,USD_XDR,USD_XOF,USD_XPF,USD_YER,USD_ZAR,USD_ZMW&compact=ultra&apiKey=YOUR_API_KEY");
            Log.e("test",response.toString());
        } catch (Exception e) {
            allDone = false;
            Log.d("parser", "Something happened");
            onPostExecute("s");
            emergencyTry();
        }
        if (response != null) {
            rateMap = response.getRates();
            // Names come from a separate request keyed by bare code; a code with no entry gets a
            // null full name.
            Map<String, String> rateNameMap = JsonGetter.getResponseNames().getRates();

            ArrayList<ConvertorModel> models = new ArrayList<>();
            for (Map.Entry<String, String> entry : rateMap.entrySet()) {
                ConvertorModel model = new ConvertorModel();
                model.setModa(Float.valueOf(entry.getValue()));
                // keys look like "USD_XXX"
                String code = entry.getKey().substring(4);
                model.setName(code);
                model.setfullName(rateNameMap.get(code));
                models.add(model);
            }

            currenciesJSON = new Gson().toJson(models);

            editor.putString("BBB", currenciesJSON);
            // Case 1 is written together with "BBB", and emergencyTry writes Case 2 together with
            // "AAA", pairing each flag with the key just filled.
            editor.putInt("Case", 1);
            try{
                // A null IP response throws here and is swallowed, so the rates above are still
                // saved.
                editor.putString("CodeFrom", currencyIpResponse.getgeoplugin_currencyCode());
            }catch (Exception e){
            }
            // Nothing is committed on this path unless the rate response was non-null.
            editor.apply();
            allDone = true;
        }
    }
        private void emergencyTry() {
            editor = mValues.edit();
            Map<String, String> rateMap;
            String currenciesJSON;
            CurrencyResponse response = null;
        try {
        response = JsonGetter.getResponse("http://www.apilayer.net/api/live?access_key=YOUR_ACCESS_KEY&format=2");
        } catch (Exception e) {
        allDone = false;
        Log.d("parser", "Something happened");
            // a Toast needs the UI thread, where the activity is set: onProgressUpdate shows it
            publishProgress("Problem with server. Please, write to contact@mail.example");
            onPostExecute("s");
        }
        if (response != null) {
            rateMap = response.getRates();
            Map<String, String> rateNameMap = JsonGetter.getResponseNames().getRates();

            ArrayList<ConvertorModel> models = new ArrayList<>();
            for (Map.Entry<String, String> entry : rateMap.entrySet()) {
                ConvertorModel model = new ConvertorModel();
                model.setModa(Float.valueOf(entry.getValue()));
                // keys look like "USDXXX"
                String code = entry.getKey().substring(3);
                model.setName(code);
                model.setfullName(rateNameMap.get(code));
                models.add(model);
            }

            currenciesJSON = new Gson().toJson(models);

            editor.putString("AAA", currenciesJSON);
            editor.putInt("Case", 2);
            // Like the first source, a null IP response leaves "CodeFrom" as it was.
            if (currencyIpResponse != null) {
                editor.putString("CodeFrom", currencyIpResponse.getgeoplugin_currencyCode());
            }
            editor.apply();
            allDone = true;
        }
    }

    @Override
    protected void onProgressUpdate(String... message) {
        Toast.makeText(activity.get(), message[0], Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPostExecute(String result) {
        // act is null on a thread where setActivity was not called; then nothing is stored and no
        // navigation happens.
        Activity act = activity.get();
        SharedPreferences.Editor editor = mValues.edit();
        if (act != null){
            // Only a success refreshes "CurrentTime", so after a failure SplashActivity's six-hour
            // check still measures from the last success.
            if (allDone) {
                editor.putLong("CurrentTime", System.currentTimeMillis());
                editor.putBoolean("canUpdate", true);
            } else editor.putBoolean("canUpdate", false);
            editor.apply();

            // From the splash it opens ConvertorActivity and finishes the splash; from
            // ConvertorActivity it only calls stopUpdate.
            if (act instanceof SplashActivity) {
                act.startActivity(new Intent(act, ConvertorActivity.class));
                act.finish();
            } else if (act instanceof ConvertorActivity) {
                ((ConvertorActivity) act).stopUpdate();
            }
        }
        super.onPostExecute(result);
    }
}

/*
 * Checks how the app gets its rates before the converter opens and when they are refreshed. Tests
 * seed the app's preferences or set how the local rates server fails, then launch through
 * SplashActivity. They then read the preferences and the converter's rows: row 0 shows the date,
 * and each later row one currency. Downloads are held until App.runDownloads(), so a test can see
 * whether one was queued.
 */
package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.App.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 4: the start, and downloading the rates from either source or from none. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends App {
    static String row(ConvertorActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.convertor_select_rv);
        // Throws a NullPointerException when the row has no view holder, so it reads only rows
        // already laid out.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void freshRatesOpenTheConverterAtOnceWithTheFirstRunRows() {
        StringBuilder rates = new StringBuilder("[");
        for (String code : "USD EUR JPY CNY GBP CHF".split(" ")) {
            rates.append("{\"name\":\"").append(code).append("\",\"fullName\":\"Name of ").append(code).append("\",\"moda\":2},");
        }
        // Stores six currencies, all at rate 2, as a JSON list under "AAA" with the current time,
        // so the stored rates count as fresh.
        values().edit().putString("AAA", rates.deleteCharAt(rates.length() - 1).append("]").toString()).putLong("CurrentTime", System.currentTimeMillis()).apply();
        SplashActivity splash = launch();
        // No queued task shows that the launch did not download while the stored rates were fresh.
        assertFalse(App.downloads.hasQueuedTasks());
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertTrue(row(converter, 0, R.id.date).startsWith("Last update: "));
        assertTrue(row(converter, 2, R.id.namelong).startsWith("Name of JPY"));
        // The first run fills rows 1 to 5 with these codes in order, leaving USD out of them.
        String[] firstRun = {"EUR", "JPY", "CNY", "GBP", "CHF"};
        for (int i = 1; i <= 5; i++) {
            assertEquals(firstRun[i - 1], values().getString("CountryName_" + i, ""));
        }
    }

    @Test
    public void firstStartDownloadsFromTheFirstSource() {
        SplashActivity splash = launch();
        // Case records which source answered: 1 here, 2 after the fallback, with the lists stored
        // under "BBB" and "AAA" respectively.
        assertEquals(1, values().getInt("Case", 0));
        assertTrue(values().getString("BBB", "").contains("{\"name\":\"EUR\",\"fullName\":\"Euro\",\"moda\":0.915"));
        assertEquals("EUR", values().getString("CodeFrom", ""));
        assertTrue(values().getLong("CurrentTime", 0) > 0);
        // a code missing from the names is stored with no full name
        assertTrue(values().getString("BBB", "").contains("{\"name\":\"BTC\",\"moda\":1.55E-5"));
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertEquals("Euro €", row(converter, 1, R.id.namelong));
        // The splash opens the converter once and nothing after it.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstSourceFailingFallsBackToTheSecond() {
        // With failing at 1 the assertions below show that the second source was used.
        App.server.failing = 1;
        SplashActivity splash = launch();
        assertEquals(2, values().getInt("Case", 0));
        assertTrue(values().getString("AAA", "").contains("{\"name\":\"EUR\",\"fullName\":\"Euro\",\"moda\":0.915"));
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertEquals("Euro €", row(converter, 1, R.id.namelong));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noSourceWarnsAndWithNoRatesTheDialogClosesTheApp() {
        App.server.failing = 2;
        SplashActivity splash = launch();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problem with server"));
        // A zero CurrentTime means nothing was stored, so the date row shows "-" and the converter
        // asks to close.
        assertEquals(0, values().getLong("CurrentTime", 0));
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertEquals("Last update: -", row(converter, 0, R.id.date));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
        // The positive button finishes the converter, as there are no rates to convert with.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle(100);
        assertTrue(converter.isFinishing());
    }

    @Test
    public void pullDownDownloadsAndShowsTheNewRates() {
        ConvertorActivity converter = next(launch(), ConvertorActivity.class);
        ConvertorTest.type(converter, "10");
        App.server.rates.put("EUR", 0.5);
        // A CurrentTime of 1 makes the stored rates old, so the refresh downloads; the new EUR
        // rate of 0.5 turns 10 into 5.00.
        values().edit().putLong("CurrentTime", 1).apply();
        SwipeRefreshLayout refresh = converter.findViewById(R.id.swipeRefreshLayout);
        // Pulls 600 pixels down from 100 pixels in ten steps, enough for the layout to start
        // refreshing.
        App.drag(refresh, refresh.getWidth() / 2f, 100, 0, 600);
        assertTrue(refresh.isRefreshing());
        // the spinner's animation hands the pull to the listener once drawn, which Robolectric doesn't
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        App.runDownloads();
        assertEquals("5.00", row(converter, 1, R.id.text_value_spinner));
        assertTrue(values().getLong("CurrentTime", 0) > 1);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aRefreshWithoutTheMainCurrencyShowsErrorRows() {
        ConvertorActivity converter = next(launch(), ConvertorActivity.class);
        Spinner main = converter.findViewById(R.id.tvCurr);
        main.setSelection(ConvertorTest.indexOf(main, "Japanese Yen, JPY"));
        App.settle(300);
        App.server.rates.remove("JPY");
        // With JPY gone from the answer, the new download lacks the main currency, so row 1 shows
        // an error instead of a name.
        converter.nullValues();
        App.runDownloads();
        assertTrue(row(converter, 1, R.id.namelong).startsWith("ERROR"));
    }

    @Test
    public void aFirstStartAskingForACurrencyOutsideTheListUsesUsd() {
        // 999 lies past the end of the currency list, so the converter falls back to USD instead
        // of failing.
        Intent intent = shadowOf(launch()).getNextStartedActivity().putExtra("mainCurrency", 999);
        ConvertorActivity converter = Robolectric.buildActivity(ConvertorActivity.class, intent).setup().get();
        assertEquals("US Dollar, USD", ((Spinner) converter.findViewById(R.id.tvCurr)).getSelectedItem());
    }

    @Test
    public void typingWithAMissingRateStartsADownload() {
        ConvertorActivity converter = next(launch(), ConvertorActivity.class);
        // XYZ has no rate in the downloaded list, so converting row 1 finds none and queues a
        // download.
        values().edit().putString("CountryName_1", "XYZ").apply();
        ConvertorTest.type(converter, "5");
        assertTrue(App.downloads.hasQueuedTasks());
    }
}

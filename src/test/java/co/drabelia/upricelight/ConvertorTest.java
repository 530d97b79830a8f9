/*
 * Drives the converter screen as its user would, through its views, the preferences and the shown
 * row texts. Each test starts from a launch through SplashActivity with the downloads run. The
 * rows therefore hold the first-run currencies with USD as the main currency: row 0 is the date,
 * row 1 EUR and row 2 JPY. The helpers here are shared with the other test classes.
 */
package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.App.values;
import static co.drabelia.upricelight.DownloadTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.activities.SettingsActivity;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5, 7, 8 and 14 to 18 on the converter and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ConvertorTest extends App {
    private ConvertorActivity converter;

    @Before
    public void openConverter() {
        converter = next(launch(), ConvertorActivity.class);
    }

    /**
     * Setting the text fires the amount's listeners; the settle lets posted work redraw the rows
     * before a test reads them.
     */
    static void type(ConvertorActivity converter, String amount) {
        ((EditText) converter.findViewById(R.id.editable)).setText(amount);
        App.settle(300);
    }

    static String value(ConvertorActivity converter, int position) {
        return row(converter, position, R.id.text_value_spinner);
    }

    /**
     * Throws a NullPointerException when the row at that position has no view holder, as when it
     * is off screen.
     */
    private View rowView(int position, int id) {
        RecyclerView list = converter.findViewById(R.id.convertor_select_rv);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void typingConvertsEachRowFromTheMainCurrency() {
        type(converter, "200");
        // With EUR at 0.915 in the downloaded data, 200 USD becomes 200 × 0.915 = 183.00; the JPY
        // row groups thousands with a space.
        assertEquals("183.00", value(converter, 1));
        assertEquals("30 260.00", value(converter, 2));
        type(converter, "");
        assertEquals("", value(converter, 1));
    }

    @Test
    public void arabicIndicDigitsAndCommaSeparatorsAreRead() {
        // Arabic-Indic and extended Arabic-Indic digits for 200 give the same 183.00 as Latin
        // digits.
        type(converter, "\u0662\u0660\u0660");
        assertEquals("183.00", value(converter, 1));
        type(converter, "\u06f2\u06f0\u06f0");
        assertEquals("183.00", value(converter, 1));
        type(converter, "1,5");
        // A comma or the Arabic decimal separator is read as a decimal point: 1.5 × 0.915 =
        // 1.3725, shown as 1.37.
        assertEquals("1.37", value(converter, 1));
        type(converter, "1\u066b5");
        assertEquals("1.37", value(converter, 1));
    }

    @Test
    public void addFormatGroupsTheWholePart() {
        assertEquals("1 234 567.89", ConvertorActivity.addFormat("1234567.89"));
        // The fraction keeps its own separator; only the part before it is grouped in threes.
        assertEquals("1 234,50", ConvertorActivity.addFormat("1234,50"));
        assertEquals("12 345", ConvertorActivity.addFormat("12345"));
    }

    @Test
    public void symbolsOfCodesThatAreNoIsoCurrency() {
        assertEquals("฿", ConvertorActivity.Utils.getCurrencySymbol("BTC"));
        // A code with no known symbol gives an empty string, not the code itself.
        assertEquals("", ConvertorActivity.Utils.getCurrencySymbol("XYZ"));
        assertEquals("$", ConvertorActivity.Utils.getCurrencySymbol("USD"));
    }

    @Test
    public void rowsShowFullNameSymbolAndFlag() {
        assertEquals("Japanese Yen ￥", row(converter, 2, R.id.namelong));
        assertNotNull(((ImageView) rowView(2, R.id.flag)).getDrawable());
    }

    @Test
    public void aRowsSpinnerChangesItsCurrency() {
        type(converter, "10");
        Spinner spinner = (Spinner) rowView(2, R.id.text_name_spinner);
        // row 1's currency: a pick is checked against this row's own
        spinner.setSelection(indexOf(spinner, "Euro, EUR"));
        App.settle(300);
        assertEquals("EUR", values().getString("CountryName_2", ""));
        assertTrue(row(converter, 2, R.id.namelong).startsWith("Euro "));
        // 10 USD at 0.915 gives 9.15 in the row whose currency became EUR, and the pick is saved
        // under that row's key.
        assertEquals("9.15", value(converter, 2));
    }

    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(item)) {
                return i;
            }
        }
        // Failing here keeps a missing item from reaching setSelection as -1.
        throw new AssertionError(item);
    }

    @Test
    public void tappingAFlagSwapsItsCurrencyWithTheMainOne() {
        // Tapping row 1's flag swaps EUR and USD between that row and the main spinner, stores
        // both and vibrates for 50 milliseconds.
        rowView(1, R.id.flag).performClick();
        App.settle(300);
        assertEquals("USD", values().getString("CountryName_1", ""));
        assertEquals("Euro, EUR", ((Spinner) converter.findViewById(R.id.tvCurr)).getSelectedItem());
        assertEquals("EUR", values().getString("deafultCurName", ""));
        Vibrator vibrator = (Vibrator) converter.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void keyboardButtonFocusesTheAmount() {
        converter.findViewById(R.id.myFAB).performClick();
        assertTrue(converter.findViewById(R.id.editable).hasFocus());
        assertTrue(shadowOf((InputMethodManager) converter.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void settingsSwitchTheThemeOfTheConverter() {
        // Runs twice, so the theme is switched to black and then back to light from a black
        // screen.
        for (boolean black : new boolean[] {true, false}) {
            converter.findViewById(R.id.settings_butt).performClick();
            ActivityController<SettingsActivity> settings = App.open(converter, SettingsActivity.class);
            ((Switch) settings.get().findViewById(R.id.theme_switch)).setChecked(black);
            // Back from settings is expected to start a new converter, which next() builds; its
            // root background shows the chosen theme.
            settings.get().onBackPressed();
            settings.pause();
            converter = next(settings.get(), ConvertorActivity.class);
            int background = ((ColorDrawable) converter.findViewById(R.id.rootv).getBackground()).getColor();
            assertEquals(black, background == Color.BLACK);
        }
    }

    @Test
    public void theHintOnRowTwosFlagShowsOnce() {
        // The hint waits before showing, so 1.5 seconds pass first; showing it clears
        // FirstTimeConv, and the next launch reads that flag and skips the hint.
        App.settle(1500);
        assertTrue(hasHint(converter));
        assertFalse(values().getBoolean("FirstTimeConv", true));
        converter = next(launch(), ConvertorActivity.class);
        App.settle(1500);
        assertFalse(hasHint(converter));
    }

    /** Whether a tap target is shown: added, and drawn round a target that is on screen. */
    private static boolean hasHint(ConvertorActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                // The TapTargetView can be added before it is drawn, so its private visible field
                // tells whether it shows; this breaks if the library renames that field.
                return ReflectionHelpers.getField(decor.getChildAt(i), "visible");
            }
        }
        return false;
    }

    @Test
    public void backClosesTheApp() {
        converter.onBackPressed();
        assertTrue(converter.isFinishing());
    }
}

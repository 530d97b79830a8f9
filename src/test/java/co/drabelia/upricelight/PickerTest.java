/*
 * Drives the converter's SearchableSpinner pickers: the main currency's and the one that myFAB2
 * opens for a new row. A pick goes through the dialog the spinner builds, a LinearLayout holding
 * the search field and then the list. The tests then check the preferences, the rows and, after a
 * new launch, the spinner.
 */
package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.App.values;
import static co.drabelia.upricelight.ConvertorTest.type;
import static co.drabelia.upricelight.ConvertorTest.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.spinner.SearchableSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 6 and 9: the searchable pickers of the main currency and of a new row. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest extends App {
    private ConvertorActivity converter;

    @Before
    public void openConverter() {
        converter = next(launch(), ConvertorActivity.class);
    }

    /** Types the search into the open picker and picks the item shown first. */
    private static void pick(String search, String expected) {
        // Relies on the layout that showSearch builds: child 0 is the EditText, child 1 the
        // ListView.
        ViewGroup content = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) content.getChildAt(0)).setText(search);
        ListView list = (ListView) content.getChildAt(1);
        assertEquals(expected, list.getAdapter().getItem(0));
        // The click goes to position 0 of the filtered adapter, which the spinner maps back to its
        // index in the full list.
        list.performItemClick(null, 0, 0);
        App.settle(300);
    }

    @Test
    public void mainCurrencyPickedBySearchIsUsedAndKept() {
        type(converter, "100");
        SearchableSpinner main = converter.findViewById(R.id.tvCurr);
        // Calling onTouch with a lift opens the search dialog as a real tap would.
        main.onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        pick("eur", "Euro, EUR");
        assertEquals("Euro, EUR", main.getSelectedItem());
        // 100 EUR to JPY goes through USD: 100 / 0.915 times the JPY rate behind the 30 260.00 for
        // 200 USD gives 16 535.52.
        assertEquals("16 535.52", value(converter, 2));
        converter = next(launch(), ConvertorActivity.class);
        assertEquals("Euro, EUR", ((Spinner) converter.findViewById(R.id.tvCurr)).getSelectedItem());
    }

    @Test
    public void addButtonAppendsThePickedCurrencyAndHidesWhenTheListIsFull() {
        converter.findViewById(R.id.myFAB2).performClick();
        pick("AUSTRALIAN", "Australian Dollar, AUD");
        assertEquals("AUD", values().getString("CountryName_6", ""));
        // Seven rows, the date and six currencies, fill the list: the add button hides and the
        // dialog closes.
        assertEquals(7, values().getInt("Size", 0));
        assertEquals(7, ((RecyclerView) converter.findViewById(R.id.convertor_select_rv)).getChildCount());
        assertEquals(View.INVISIBLE, converter.findViewById(R.id.myFAB2).getVisibility());
        assertFalse(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).isShowing());
        // A click on the hidden button still opens the picker, and its pick goes to CountryName_7.
        converter.findViewById(R.id.myFAB2).performClick();
        pick("AUD", "Australian Dollar, AUD");
        assertEquals("AUD", values().getString("CountryName_7", ""));
    }
}

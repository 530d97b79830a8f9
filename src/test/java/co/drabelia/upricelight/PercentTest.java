/*
 * Checks the percent dialog behind the converter's add_percent button. The @Before types 200 USD,
 * so with EUR at 0.915 row 1 starts at 183.00. Each entry is made through the dialog's OK, and the
 * button's text and the active marker show the percent in force.
 */
package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.ConvertorTest.type;
import static co.drabelia.upricelight.ConvertorTest.value;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import co.drabelia.upricelight.activities.ConvertorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: a percent added to or taken from the amount. */
@RunWith(RobolectricTestRunner.class)
public class PercentTest extends App {
    private ConvertorActivity converter;

    @Before
    public void openConverter() {
        converter = next(launch(), ConvertorActivity.class);
        type(converter, "200");
    }

    private Dialog open() {
        converter.findViewById(R.id.add_percent).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the dialog and presses OK, the only path that hands a typed value on; the settle lets
     * the rows redraw.
     */
    private void enter(String percent, boolean plus) {
        Dialog dialog = open();
        ((EditText) dialog.findViewById(R.id.percent_value)).setText(percent);
        ((RadioButton) dialog.findViewById(plus ? R.id.percent_plus : R.id.percent_minus)).setChecked(true);
        dialog.findViewById(R.id.percent_ok).performClick();
        App.settle(300);
    }

    private String button() {
        return ((Button) converter.findViewById(R.id.add_percent)).getText().toString();
    }

    @Test
    public void percentIsAddedOrTakenAndKeptUntilEmptied() {
        enter("5", true);
        assertEquals("+5", button());
        assertEquals(View.VISIBLE, converter.findViewById(R.id.add_percent_active).getVisibility());
        // 200 + 5% = 210, and 210 × 0.915 = 192.15; taking 5% instead gives 190 × 0.915 = 173.85.
        assertEquals("192.15", value(converter, 1));
        enter("5", false);
        assertEquals("-5", button());
        assertEquals("173.85", value(converter, 1));

        // A new launch still shows -5, so the percent is stored rather than held by the activity.
        converter = next(launch(), ConvertorActivity.class);
        assertEquals("-5", button());
        // An empty value clears the percent: the button text empties and the marker turns
        // invisible.
        enter("", true);
        assertEquals("", button());
        assertEquals(View.INVISIBLE, converter.findViewById(R.id.add_percent_active).getVisibility());
    }

    @Test
    public void closingWithoutOkChangesNothing() {
        // "2,5" is read as 2.5: 205 × 0.915 = 187.575, shown as 187.58.
        enter("2,5", true);
        Dialog dialog = open();
        ((EditText) dialog.findViewById(R.id.percent_value)).setText("9");
        // Cancelling skips OK, so the dialog hands "-1" and the typed 9 changes nothing.
        dialog.cancel();
        App.settle(300);
        assertEquals("+2.5", button());
        assertEquals("187.58", value(converter, 1));
    }
}

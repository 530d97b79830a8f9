/*
 * Checks swipe-to-delete on the converter list by dragging a row, then reads the stored row order
 * from App.values() rather than from the views. Each test gets a freshly opened ConvertorActivity
 * from @Before.
 */
package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.App.values;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.drabelia.upricelight.activities.ConvertorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: a row swiped left is deleted, and Undo puts it back. */
@RunWith(RobolectricTestRunner.class)
public class SwipeTest extends App {
    private ConvertorActivity converter;
    private RecyclerView list;

    @Before
    public void openConverter() {
        converter = next(launch(), ConvertorActivity.class);
        list = converter.findViewById(R.id.convertor_select_rv);
    }

    private void swipeLeft(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // on-screen positions work here.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The drag starts at 90% of the row width, at mid-height, and moves left by 80% of the
        // width; a 720px row starts at x=648 and moves by -576.
        App.drag(list, row.getWidth() * 0.9f, row.getTop() + row.getHeight() / 2f, -row.getWidth() * 0.8f, 0);
    }

    private String rows() {
        StringBuilder codes = new StringBuilder();
        // The loop starts at 1, so CountryName_0 is never read; a Size of 6 reads keys _1 to _5.
        for (int i = 1; i < values().getInt("Size", 0); i++) {
            codes.append(values().getString("CountryName_" + i, "")).append(' ');
        }
        return codes.toString().trim();
    }

    @Test
    public void swipedRowIsRemovedAndUndoPutsItBack() {
        // Position 0 is the date row, so position 2 is the second currency, JPY in the expected
        // order.
        swipeLeft(2);
        assertEquals("EUR CNY GBP CHF", rows());
        assertEquals("Currency removed", ((TextView) converter.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        converter.findViewById(android.support.design.R.id.snackbar_action).performClick();
        App.settle(300);
        assertEquals("EUR JPY CNY GBP CHF", rows());
    }

    @Test
    public void theDateRowIsNotSwiped() {
        swipeLeft(0);
        assertEquals("EUR JPY CNY GBP CHF", rows());
    }
}

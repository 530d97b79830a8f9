package co.drabelia.upricelight;

import static co.drabelia.upricelight.App.launch;
import static co.drabelia.upricelight.App.next;
import static co.drabelia.upricelight.App.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 4: the start, and downloading the rates from either source or from none. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Before
    public void setUp() throws Exception {
        App.start();
    }

    @After
    public void tearDown() {
        App.stop();
    }

    static String row(ConvertorActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.convertor_select_rv);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void freshRatesOpenTheConverterAtOnce() {
        values().edit().putString("BBB", "[{\"name\":\"USD\",\"fullName\":\"US Dollar\",\"moda\":1.0},"
                + "{\"name\":\"EUR\",\"fullName\":\"Euro\",\"moda\":0.5}]").putInt("Case", 1)
                .putLong("CurrentTime", System.currentTimeMillis()).apply();
        SplashActivity splash = launch();
        assertTrue(App.server.toString(), !App.downloads.hasQueuedTasks());
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertTrue(row(converter, 0, R.id.date).startsWith("Last update: "));
        assertEquals("Euro €", row(converter, 1, R.id.namelong));
    }

    @Test
    public void firstStartDownloadsFromTheFirstSource() {
        SplashActivity splash = launch();
        assertEquals(1, values().getInt("Case", 0));
        assertTrue(values().getString("BBB", "").contains("{\"name\":\"EUR\",\"fullName\":\"Euro\",\"moda\":0.915"));
        assertEquals("EUR", values().getString("CodeFrom", ""));
        assertTrue(values().getLong("CurrentTime", 0) > 0);
        ConvertorActivity converter = next(splash, ConvertorActivity.class);
        assertEquals("Euro €", row(converter, 1, R.id.namelong));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

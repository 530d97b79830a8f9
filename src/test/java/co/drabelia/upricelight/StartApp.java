/*
 * Runs the converter screen under Robolectric with native graphics at a fixed 360x640dp xhdpi
 * size. The calls run in order: App.start, then App.next from the launch to ConvertorActivity,
 * then the amount is typed, App.settle runs before any row is read, and App.stop comes last. Each
 * visible row prints its date text, or else its spinner choice, long name and value joined by " |
 * ".
 */
package co.drabelia.upricelight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.drabelia.upricelight.activities.ConvertorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does, against the rates stand-in, types the amount given as
 * -Damount, prints each row and saves a screenshot as target/convertor.png. Not a test: run it by
 * name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        App.start();
        ConvertorActivity converter = App.next(App.launch(), ConvertorActivity.class);
        ((EditText) converter.findViewById(R.id.editable)).setText(System.getProperty("amount", "100"));
        App.settle(2000);
        RecyclerView list = converter.findViewById(R.id.convertor_select_rv);
        // getChildCount counts only rows laid out as child views, so rows below the 640dp window
        // are not printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView date = row.findViewById(R.id.date);
            if (date != null) {
                System.out.println(date.getText());
            } else {
                System.out.println(((Spinner) row.findViewById(R.id.text_name_spinner)).getSelectedItem() + " | "
                        + ((TextView) row.findViewById(R.id.namelong)).getText() + " | "
                        + ((TextView) row.findViewById(R.id.text_value_spinner)).getText());
            }
        }
        View screen = converter.getWindow().getDecorView();
        // For a decor view filling the 360x640dp xhdpi screen, this is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/convertor.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/convertor.png");
        App.stop();
    }
}

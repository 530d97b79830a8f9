/*
 * Shows the splash layout, then after 150 ms decides whether the stored rates are stale. If they
 * are, it starts a parser task whose onPostExecute later opens ConvertorActivity and finishes this
 * screen; otherwise it opens ConvertorActivity at once.
 */
package co.drabelia.upricelight.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import co.drabelia.upricelight.R;
import co.drabelia.upricelight.forweb.parser;

public class SplashActivity extends AppCompatActivity {
    /**
     * Computed in the delayed runnable and read by syncDb, so it must be set before syncDb runs.
     */
    boolean needUpdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        new Handler().postDelayed(() -> {
            SharedPreferences mValues = getSharedPreferences(getPackageName()+"Values", 0);
            // parser writes "CurrentTime" only after a successful fetch.
            long lastUpdate = mValues.getLong("CurrentTime", 0);
            long currentTime = System.currentTimeMillis();
            // If "CurrentTime" was never stored it reads as 0, so elapsed equals currentTime;
            // 21600000 ms is 6 hours.
            long elapsed = currentTime - lastUpdate;
            // refresh after six hours or when no update was ever stored
            needUpdate = elapsed > 21600000 || elapsed == currentTime;
            // For example, an update seven hours ago gives elapsed 25,200,000 ms, which is over
            // the limit, so a fetch starts.
            syncDb();
        }, 150);
    }

    public void syncDb() {
        if (needUpdate) {
            parser asyncTask = new parser();
            asyncTask.setActivity(this);
            // The task runs in the background, and this activity stays open until parser's
            // onPostExecute finishes it.
            asyncTask.execute();
        } else {
            startActivity(new Intent(this.getApplication(), ConvertorActivity.class));
            this.finish();
        }
    }
}

/*
 * Lets the user switch this screen between a light and a black color scheme and keeps the choice
 * across launches. onCreate loads the saved "blackTheme" flag from the shared preferences file
 * named after the package plus "Values", sets the switch to match and applies the colors through
 * turnBlack or turnWhite. Each toggle of the switch reapplies the colors and updates the
 * blackTheme field, and onPause writes that field back. A back press leaves for ConvertorActivity.
 */
package co.drabelia.upricelight.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Switch;

import co.drabelia.upricelight.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * SDK_L marks API 21 and up (status bar color), SDK_O marks API 26 and up (navigation bar
     * color and light flag); both are set once in onCreate.
     */
    boolean SDK_L = false, SDK_O = false;
    /**
     * Current choice, changed only by turnBlack and turnWhite and saved in onPause.
     */
    boolean blackTheme;
    int colorBackground;
    RelativeLayout rootV;
    RelativeLayout upperLayout;
    Switch themeSwitch;
    SharedPreferences mValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        themeSwitch = findViewById(R.id.theme_switch);
        rootV = findViewById(R.id.rootv);
        upperLayout = findViewById(R.id.upperLayout);
        colorBackground = ContextCompat.getColor(this, R.color.colorBackground);
        // SplashActivity and parser open a preference file by the same name, so the theme flag
        // sits beside the stored rate data.
        mValues = getSharedPreferences(getPackageName() + "Values", 0);

        // Must run before the first turnBlack or turnWhite call, since both read these flags to
        // decide which window calls to make on the running release.
        if (Build.VERSION.SDK_INT >= 26) {
            SDK_O = true;
            SDK_L = true;
        } else if (Build.VERSION.SDK_INT >= 21) {
            SDK_L = true;
        }

        blackTheme = mValues.getBoolean("blackTheme", false);
        if (blackTheme) {
            themeSwitch.setChecked(true);
            turnBlack();
        } else {
            themeSwitch.setChecked(false);
            turnWhite();
        }

        // Only recolors and updates the field; the preference itself is written later, in onPause.
        themeSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                turnBlack();
            } else {
                turnWhite();
            }
        });
    }

    /**
     * The lint check is silenced here because the SDK_O and SDK_L flags do the API-level checks at
     * run time.
     */
    @SuppressLint("NewApi")
    private void turnWhite() {
        blackTheme = false;
        if (SDK_O) {
            Window window = getWindow();
            window.setNavigationBarColor(colorBackground);
            // Sets exactly this one flag, so navigation icons turn dark against the light bar and
            // any other visibility flags are cleared.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        if (SDK_L) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        themeSwitch.setTextColor(Color.BLACK);
        rootV.setBackgroundColor(colorBackground);
        upperLayout.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    @Override
    public void onBackPressed() {
        // Starts ConvertorActivity explicitly instead of relying on the back stack, then finishes
        // so the settings screen does not remain.
        startActivity(new Intent(getApplication(), ConvertorActivity.class));
        finish();
    }

    @SuppressLint("NewApi")
    private void turnBlack() {
        blackTheme = true;
        if (SDK_O) {
            Window window = getWindow();
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            // clears the light flag, so the icons are light on the black bar
            window.getDecorView().setSystemUiVisibility(0);
        }
        if (SDK_L) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
        themeSwitch.setTextColor(Color.WHITE);
        rootV.setBackgroundColor(Color.BLACK);
        upperLayout.setBackgroundColor(Color.BLACK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here covers every toggle made before leaving, including leaving through the back
        // press; apply writes asynchronously.
        mValues.edit().putBoolean("blackTheme", blackTheme).apply();
    }
}

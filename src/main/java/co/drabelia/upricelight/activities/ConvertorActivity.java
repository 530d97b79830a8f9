/*
 * Runs a currency converter screen. It loads a cached list of exchange-rate models from shared
 * preferences, lets the user type an amount in a base currency picked in a spinner, and pushes
 * that amount, adjusted by an optional plus or minus percent, to a RecyclerView adapter whose rows
 * show other currencies. The rows live in preferences as a count under "Size" and currency codes
 * under "CountryName_<row>", and adding, swapping and changing rows writes those keys before
 * notifying the adapter. mainCurrencyInit must fill the static collections before onCreate builds
 * the adapters that read them. A refresh starts a parser task, and stopUpdate reloads the
 * collections afterwards.
 */
package co.drabelia.upricelight.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import co.drabelia.upricelight.AdapterThings.ConvertorAdapter;
import co.drabelia.upricelight.AdapterThings.OnAdapterChangeListener;
import co.drabelia.upricelight.AdapterThings.logic.NumberAndPosition;
import co.drabelia.upricelight.AdapterThings.logic.RecyclerItemTouchHelper;
import co.drabelia.upricelight.Dialog.DialogAddPercent;
import co.drabelia.upricelight.R;
import co.drabelia.upricelight.forweb.ConvertorModel;
import co.drabelia.upricelight.forweb.parser;
import co.drabelia.upricelight.spinner.CustomSpinnerAdapter;
import co.drabelia.upricelight.spinner.SearchableSpinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Acts as the adapter's change listener and the swipe listener, so row events come back here to
 * update preferences and the base selection.
 */
public class ConvertorActivity extends AppCompatActivity implements OnAdapterChangeListener, RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Rate models parsed from the cached JSON. A model's index here is the currency id used by
     * shortList, modelList and the spinners.
     */
    static List<ConvertorModel> myDataset;
    /**
     * Amount text passed in through the intent extra "deafultNum", used only to prefill the input
     * on start.
     */
    static String deafult = "";
    /**
     * Index into shortList of the base currency. It is kept in step with the spinner selection and
     * stored by name under "deafultCurName".
     */
    static int deafultCurId = 0;
    private Button addPercent;
    private View addPercentActive;

    /**
     * Base currency index used when building the payload sent to rows. The spinner listener
     * updates it.
     */
    int position = 0;
    /**
     * Typed amount after the percent adjustment. It is 0.0 for empty input.
     */
    Double in = 0.0;

    SharedPreferences mValues;
    /**
     * Display labels as "full name, code", parallel to shortList by index.
     */
    static ArrayList<String> modelList = new ArrayList<>();
    /**
     * Currency codes by id. curNameToId searches this list, and the spinners use it to turn a
     * picked position into a code.
     */
    static ArrayList<String> shortList = new ArrayList<>();

    LinearLayoutManager mLayoutManager;
    SharedPreferences.Editor editor;

    /**
     * Code-to-model map given to ConvertorAdapter. Each model's id is its index in myDataset.
     */
    HashMap<String, ConvertorModel> dataSetByName = new HashMap<>();

    boolean currencyUpdated = false;
    /**
     * Guards the pseudo spinner's listener so that only a selection after pressing myFab2 adds a
     * row. Otherwise the spinner's initial selection callback would append one.
     */
    boolean canAdd = false;
    private EditText before;
    private SearchableSpinner spinner;
    private SearchableSpinner pseudo;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    CoordinatorLayout rootv;
    private boolean plusPercent;
    /**
     * Percent applied to every typed amount, with plusPercent choosing the sign. It is stored as a
     * string under "AddedPercent".
     */
    private Double addedPercent = 0d;

    ConvertorAdapter mAdapter;
    RecyclerView mRecyclerViewFavorites;
    private ImageButton myFab2;

    Vibrator vibrator;
    Boolean blackTheme;

    /**
     * Parses an amount in two tries. A plain parse runs first, and on failure native digits are
     * mapped and comma or Arabic decimal separators become dots. For example, "1,5" fails the
     * first parse, becomes "1.5" and returns 1.5. Anything still unreadable returns 0.
     */
    private Double convertToDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            // map Arabic-Indic and Eastern Arabic-Indic digits to ASCII digits
            char[] chars = new char[value.length()];
            for (int i = 0; i < value.length(); ++i) {
                char ch = value.charAt(i);
                if (ch >= 0x0660 && ch <= 0x0669)
                    ch = (char) (ch - 0x0660 + '0');
                else if (ch >= 0x06F0 && ch <= 0x06F9)
                    ch = (char) (ch - 0x06F0 + '0');
                chars[i] = ch;
            }
            // Only the failure path rewrites separators, so a string that parses at once is
            // returned unchanged.
            value = new String(chars).replace(",", ".").replace("\u066b", ".");
        }
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Linear search of shortList. An unknown code falls back to index 0, the first model in the
     * list.
     */
    private int curNameToId(String curName) {
        for (int i = 0; i < shortList.size(); i++) {
            if (curName.equals(shortList.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBackPressed() {
        // Closes this activity together with those below it in the task that share its affinity,
        // rather than returning to an earlier screen.
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is MODE_PRIVATE. Every key this screen reads or writes lives in this one
        // preferences file.
        mValues = getSharedPreferences(getPackageName() + "Values", 0);
        blackTheme = mValues.getBoolean("blackTheme", false);

        Window window = getWindow();
        if (blackTheme) {
            setContentView(R.layout.activity_convertor_black);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
                // light icons on the black bar
                window.getDecorView().setSystemUiVisibility(0);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.black));
            }

        } else {
            setContentView(R.layout.activity_convertor);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorBackground));
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }

        editor = mValues.edit();
        // Must run before the spinner adapters and ConvertorAdapter are created, because they are
        // built from modelList, shortList and dataSetByName. It also needs mValues, which is set
        // just above.
        mainCurrencyInit();

        rootv = findViewById(R.id.rootv);
        spinner = findViewById(R.id.tvCurr);
        pseudo = findViewById(R.id.pseudo);
        addPercentActive = findViewById(R.id.add_percent_active);
        addPercent = findViewById(R.id.add_percent);

        addPercent.setOnClickListener(v -> showDialogPercent());
        // Dividing by the user's font scale cancels it, so the label keeps one size. At scale 1.1
        // the size is set to 20 sp, which renders like 22 sp at scale 1.0.
        float fScale = getResources().getConfiguration().fontScale;
        addPercent.setTextSize(22f / fScale);

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorAccent)); // Colors of big refresher
        // Pull-to-refresh starts the same parser task as nullValues. The spinner stays active
        // until stopUpdate clears it.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            parser task = new parser();
            task.setActivity(ConvertorActivity.this);
            task.execute();
            currencyUpdated = true;
        });

        Intent intent = getIntent();

        // Goes into the shared editor and is written by whichever apply call runs next.
        editor.putBoolean("canUpdate", false);
        // Reads back the string form written by showDialogPercent. A non-zero value restores the
        // percent badge at launch.
        addedPercent = Double.parseDouble(mValues.getString("AddedPercent", "0.0"));
        plusPercent = mValues.getBoolean("AddedPercentPM", true);
        if (addedPercent != 0.0) {
            activateAddPercent();
        }

        // "1111" marks a first launch with no stored rows. The code then seeds five rows under
        // keys 1 to 5 and sets Size to 6.
        if (mValues.getString("CountryName_1", "1111").equals("1111")) {
            editor.putInt("Size", 6);

            editor.putString("CountryName_1", "EUR");
            editor.putString("CountryName_2", "JPY");
            editor.putString("CountryName_3", "CNY");
            editor.putString("CountryName_4", "GBP");
            editor.putString("CountryName_5", "CHF");

            // The default USD index applies when the launching intent carries no "mainCurrency"
            // extra.
            deafultCurId = intent.getIntExtra("mainCurrency", curNameToId("USD"));

            // An out-of-range intent index throws here, and the stored name and the index then
            // fall back to "USD".
            try {
                editor.putString("deafultCurName", shortList.get(deafultCurId));
            } catch (Exception e) {
                editor.putString("deafultCurName", "USD");
                deafultCurId = curNameToId("USD");
            }

            editor.apply();
        } else {
            // On later launches the base currency comes back by name. A code that is no longer in
            // the rate list maps to index 0.
            deafultCurId = curNameToId(mValues.getString("deafultCurName", "USD"));
        }

        before = findViewById(R.id.editable);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Prefills the input only when the intent's currency index matches the resolved base. The
        // catch also absorbs a missing "deafultNum" extra, leaving the field untouched.
        if (intent.getIntExtra("mainCurrency", -1) == deafultCurId) {
            deafult = intent.getStringExtra("deafultNum");
            try {
                before.setText(deafult);
                before.setSelection(deafult.length());
                if (!deafult.equals("")) {
                    if (deafult.startsWith(".")) {
                        deafult = "0" + deafult;
                    }
                    deafult = deafult.replace(",", ".");
                    in = convertToDouble(deafult);
                    // The percent scales the amount. For example, 200 with 10 percent gives 220 in
                    // plus mode and 180 in minus mode.
                    if (plusPercent) {
                        in = in + in * addedPercent / 100;
                    } else {
                        in = in - in * addedPercent / 100;
                    }
                } else {
                    in = 0.0;
                }

            } catch (Exception ignored) {
            }
        }

        CustomSpinnerAdapter adapterSpinWhite = new CustomSpinnerAdapter(this, R.layout.spinner_resource_white, modelList, shortList);
        CustomSpinnerAdapter adapterSpinBlack = new CustomSpinnerAdapter(this, R.layout.spinner_resource_black, modelList, shortList);

        mRecyclerViewFavorites = findViewById(R.id.convertor_select_rv);
        mRecyclerViewFavorites.setHasFixedSize(false);
        if (blackTheme) {
            // The dark theme gets the white spinner layout and the light theme the black one, so
            // row spinners contrast with the background.
            mAdapter = new ConvertorAdapter(dataSetByName, this, adapterSpinWhite, this, blackTheme);
        } else {
            mAdapter = new ConvertorAdapter(dataSetByName, this, adapterSpinBlack, this, blackTheme);
        }
        position = deafultCurId;
        mAdapter.setNumber(in);
        mAdapter.setNumberName(shortList.get(deafultCurId));
        mRecyclerViewFavorites.setAdapter(mAdapter);

        // The list cannot scroll. Its rows stay where they are laid out, which visible() relies on
        // when it checks whether the last row is on screen.
        mLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecyclerViewFavorites.setLayoutManager(mLayoutManager);

        // Only left swipes are enabled, and they end in onSwiped.
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(mRecyclerViewFavorites);

        before.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace is stripped first, so text grouped by spaces still parses. For
                // example, "1 234" becomes "1234".
                String value = s.toString().replaceAll("\\s+", "");
                if (!value.equals("")) {
                    if (value.startsWith(".")) {
                        value = "0" + value;
                    }
                    value = value.replace(",", ".");
                    in = convertToDouble(value);
                    if (plusPercent) {
                        in = in + in * addedPercent / 100;
                    } else {
                        in = in - in * addedPercent / 100;
                    }
                } else {
                    in = 0.0;
                }
                // Sent to rows as a partial-update payload: the base currency code and the
                // adjusted amount.
                NumberAndPosition pair = new NumberAndPosition(shortList.get(position), in);

                // A missing "Size" counts as 10 rows.
                int mSize = mValues.getInt("Size", 10);

                // Starts at row 1, so row 0 is not refreshed on typing, while the spinner listener
                // below refreshes rows from 0.
                for (int k = 1; k < mSize; k++) {
                    mAdapter.notifyItemChanged(k, pair);
                }
            }
        });

        pseudo.setAdapter(adapterSpinWhite);

        spinner.setAdapter(adapterSpinWhite);
        // Clearing with a transparent color removes the spinner's background drawing.
        spinner.getBackground().setColorFilter(0x00000000, PorterDuff.Mode.CLEAR);
        spinner.setSelection(deafultCurId);

        // Changing the base currency refreshes every row and stores the new base by name, so the
        // next launch restores it through curNameToId.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                position = pos;
                Log.d("testest", String.valueOf(pos));
                NumberAndPosition pair = new NumberAndPosition(shortList.get(position), in);

                int mSize = mValues.getInt("Size", 10);
                for (int j = 0; j < mSize; j++) {
                    mAdapter.notifyItemChanged(j, pair);
                }
                deafultCurId = pos;

                String defCurName = shortList.get(deafultCurId);
                editor.putString("deafultCurName", defCurName);
                editor.apply();

                // Recomputes the amount from the current text with the same percent rule as the
                // text watcher.
                String value = before.getText().toString().replaceAll("\\s+", "");
                if (!value.equals("")) {
                    value = value.replace(",", ".");
                    in = convertToDouble(value);
                    if (plusPercent) {
                        in = in + in * addedPercent / 100;
                    } else {
                        in = in - in * addedPercent / 100;
                    }
                } else {
                    in = 0.0;
                }

                // Taking focus, hiding the keyboard against the input's window and then clearing
                // focus closes any open keyboard after a pick.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                if (inputManager != null) {
                    before.requestFocus();
                    inputManager.hideSoftInputFromWindow(before.getWindowToken(), 0);
                    before.clearFocus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs after a delay so the list has laid out its rows before visible() looks for the last
        // one.
        new Handler().postDelayed(() -> {
            if (!visible()) {
                myFab2.setVisibility(View.INVISIBLE);
            } else {
                myFab2.setVisibility(View.VISIBLE);
            }
        }, 200);

        pseudo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (canAdd) {
                    int mSize = mValues.getInt("Size", 10);
                    // Rows are numbered from 0, so the next free key is the current Size. With
                    // Size 6 this writes CountryName_6, stores Size 7 and announces an insert at
                    // row 6.
                    editor.putString("CountryName_" + mSize, shortList.get(position));
                    editor.putInt("Size", mSize + 1);
                    editor.apply();
                    mAdapter.notifyItemInserted(mSize);
                    // Reset right away, so later selections on the pseudo spinner add nothing
                    // until myFab2 is pressed again.
                    canAdd = false;
                    // The inserted row can push the list past the screen, so button visibility is
                    // checked again after layout.
                    new Handler().postDelayed(() -> {
                        if (!visible()) {
                            myFab2.setVisibility(View.INVISIBLE);
                        }
                    }, 200);

                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputManager != null) {
                        before.requestFocus();
                        inputManager.hideSoftInputFromWindow(before.getWindowToken(), 0);
                        before.clearFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        FloatingActionButton myFab = findViewById(R.id.myFAB);

        // Gives the amount field focus and asks the input method to show the keyboard for it.
        myFab.setOnClickListener(v -> {
            before.requestFocus();
            before.setFocusableInTouchMode(true);
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.showSoftInput(before, InputMethodManager.SHOW_FORCED);
            }
        });

        myFab2 = findViewById(R.id.myFAB2);
        // Arms canAdd before sending the pseudo spinner a synthetic ACTION_UP touch, so the
        // selection that follows appends a row.
        myFab2.setOnClickListener(v -> {
            canAdd = true;
            pseudo.onTouch(rootv, MotionEvent.obtain(1,1,MotionEvent.ACTION_UP,1f,1f,1));
        });

        ImageButton settings_butt = findViewById(R.id.settings_butt);
        // Opens settings and finishes this screen.
        settings_butt.setOnClickListener(v -> {
            startActivity(new Intent(getApplication(), SettingsActivity.class));
            finish();
        });
    }

    /**
     * Groups the integer part in threes with spaces and keeps the decimal part as typed. For
     * "1234567.89" the tail is ".89", the reversed integer part "7654321" splits into "765 432 1",
     * and reversing that gives "1 234 567.89".
     */
    public static String addFormat(String point) {
        String afterPoint = "";
        try {
            // если есть что-то после десятичного разделителя
            if (point.contains(",")) {
                afterPoint = point.substring(point.lastIndexOf(","));
            } else {
                // Without any separator, lastIndexOf returns -1 and substring throws, so
                // afterPoint stays empty and the whole string is grouped.
                afterPoint = point.substring(point.lastIndexOf("."));
            }
            point = point.substring(0, point.length() - afterPoint.length());

        } catch (Exception ignored) {
        }

        StringBuilder temp;
        temp = new StringBuilder(point).reverse();

        StringBuilder tempSB = new StringBuilder(temp.length() + temp.length() / 3 + 1);

        String delimiter = "";
        // Inserts a space before every chunk after the first. Working on the reversed text makes
        // the short chunk land on the left.
        for (int i = 0; i < temp.length(); i += 3) {
            tempSB.append(delimiter);
            tempSB.append(temp.substring(i, Math.min(i + 3, temp.length())));
            delimiter = " ";
        }
        //building finish str + afterPoint
        return tempSB.reverse() + afterPoint;

    }

    @Override
    public void OnSpinnerChanged(int position, int curId) {
        editor.putString("CountryName_" + position, shortList.get(curId));
        editor.apply();
        mAdapter.notifyItemChanged(position);

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputManager != null) {
            before.requestFocus();
            inputManager.hideSoftInputFromWindow(before.getWindowToken(), 0);
            before.clearFocus();
        }
    }

    @Override
    public void OnFlagClicked(int position, int curId) {
        editor.putString("CountryName_" + position, shortList.get(deafultCurId));

        editor.apply();
        mAdapter.notifyItemChanged(position);
        spinner.setSelection(curId);

        // A 50 ms vibration confirms the tap.
        vibrator.vibrate(50);
    }

    @Override
    public void nullValues() {
        parser task = new parser();
        task.setActivity(this);
        task.execute();
        currencyUpdated = true;
    }

    /**
     * Ends the refresh indicator, rebuilds the shared collections from preferences and redraws
     * every row with them.
     */
    public void stopUpdate() {
        mSwipeRefreshLayout.setRefreshing(false);
        mainCurrencyInit();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The adapter position is read before removal, and the undo action restores the same code
        // at that index.
        int adapPos = viewHolder.getAdapterPosition();
        // remember the removed item name for undo
        String name = mValues.getString("CountryName_" + adapPos, "0");

        // remove the item from recycler view
        mAdapter.removeItem(adapPos);

        // showing snack bar with Undo option
        Snackbar snackbar = Snackbar.make(rootv, R.string.removed_item, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.undo, view -> {

            mAdapter.restoreItem(name, adapPos);
            mAdapter.notifyDataSetChanged();

        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();

        // Removing a row can bring the list's end on screen, so the add button's visibility is
        // recomputed.
        if (visible()) {
            myFab2.setVisibility(View.VISIBLE);
        } else {
            myFab2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true when the screen is in portrait and the row at index Size - 1 is fully visible,
     * and false in other cases that reach the check. If that check throws, the result stays true.
     */
    private boolean visible() {
        int size = mValues.getInt("Size", 10);
        boolean canHide = true;
        try {
            // the add button is shown only in portrait while the last row is fully visible
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && this.mLayoutManager.isViewPartiallyVisible(mRecyclerViewFavorites.getChildAt(size - 1), true, true)) {
                return canHide;
            }
            canHide = false;
        } catch (Exception ignored) {
        }
        return canHide;
    }

    private void mainCurrencyInit() {
        // cleared in place: the adapters keep these, so a refresh shows the rates just stored
        dataSetByName.clear();
        modelList.clear();
        shortList.clear();

        // =====  from preferences =====
        Gson gson = new Gson();
        String json;
        // "Case" picks which stored JSON string to read, and a missing key means 2. Any value
        // other than 1 or 2 reads as empty and goes to errorWindow.
        switch (mValues.getInt("Case", 2)) {
            case 1:
                json = mValues.getString("BBB", "");
                break;
            case 2:
                json = mValues.getString("AAA", "");
                break;
            default:
                json = "";
        }

        // если нет инета и кэша
        if (json != null && json.equals("")) {
            errorWindow();
        } else {
            myDataset = gson.fromJson(json, new TypeToken<List<ConvertorModel>>() {
            }.getType());
        }

        // Fills the three parallel structures by index and stamps each model with that index as
        // its id. shortList.get(id) therefore returns the model's code.
        for (int i = 0; i < myDataset.size(); i++) {
            String name = myDataset.get(i).getName();
            ConvertorModel item = myDataset.get(i);
            item.setId(i);
            dataSetByName.put(name, item);
            modelList.add(i, myDataset.get(i).getfullName() + ", " + name);
            shortList.add(i, name);
        }

    }

    /**
     * Shows a dialog whose OK button closes the app. Meanwhile it installs a single USD model with
     * rate 1.0, so the loop in mainCurrencyInit and the lookups by index still find an entry at 0.
     */
    private void errorWindow() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> finishAffinity();

        // ошибочка))
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.wi_fi_error)
                .setMessage(R.string.no_internet_connection)
                .setPositiveButton(R.string.ok, dialogClickListener)
                .show();

        myDataset = new ArrayList<>();
        ConvertorModel item = new ConvertorModel();
        item.setName("USD");
        item.setfullName("");
        item.setModa(1.0f);
        myDataset.add(item);

        // Uses a fresh editor and applies at once, separately from the shared editor field.
        mValues.edit().putLong("CurrentTime", 0).apply();
    }

    /**
     * Opens the percent dialog with the current value. A confirmed result is saved, updates the
     * badge and is applied to the current input.
     */
    private void showDialogPercent() {
        DialogAddPercent dialog = new DialogAddPercent(this, addedPercent);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setDialogResult((result, plusPercent) -> {
            // An empty or unreadable result means 0 percent, and a comma reads as the decimal
            // point. A result of -1 means the dialog was dismissed without change.
            Double addedPerc = result.equals("") ? 0d : convertToDouble(result);
            if (addedPerc != -1) {
                this.plusPercent = plusPercent;
                addedPercent = addedPerc;
                // Two separate editors, each applied right away. Both keys are read back in
                // onCreate.
                mValues.edit().putString("AddedPercent", String.valueOf(addedPercent)).apply();
                mValues.edit().putBoolean("AddedPercentPM", this.plusPercent).apply();
                String value = before.getText().toString();
                if (addedPercent == 0) {
                    deactivateAddPercent();
                } else {
                    activateAddPercent();
                }

                // re-setting the text recalculates the values with the new percent
                before.setText(value);
                before.setSelection(value.length());
            }
        });

        // The catch covers a dialog without a window. In that case it still shows, just without
        // the keyboard request.
        try {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception ignored) {
        }

        dialog.show();
    }

    public
    void activateAddPercent() {
        addPercentActive.setVisibility(View.VISIBLE);
        String perc_str = plusPercent ? "+" : "-";

        // A whole number shows without decimals. For example, 5.0 in plus mode shows "+5", and 2.5
        // in minus mode shows "-2.5".
        if (addedPercent.intValue() - addedPercent == 0) {
            addPercent.setText(String.format("%s%s", perc_str, addedPercent.intValue()));
        } else {
            addPercent.setText(String.format("%s%s", perc_str, addedPercent));
        }
    }

    public void deactivateAddPercent() {
        addPercentActive.setVisibility(View.INVISIBLE);
        addPercent.setText("");
    }

    /**
     * Maps ISO currency codes to display symbols, using a locale whose country uses that currency.
     */
    public static class Utils {

        private static SortedMap<Currency, Locale> currencyLocaleMap;

        static {
            // Ordered by currency code. Each currency keeps the last available locale that
            // reported it, because put replaces the earlier value.
            currencyLocaleMap = new TreeMap<>(new Comparator<Currency>() {
                @Override
                public int compare(Currency c1, Currency c2) {
                    return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
                }
            });
            for (Locale locale : Locale.getAvailableLocales()) {
                try {
                    // Locales without a country throw here and are skipped.
                    Currency currency = Currency.getInstance(locale);
                    currencyLocaleMap.put(currency, locale);
                } catch (Exception ignored) {
                }
            }
        }

        /**
         * Returns the symbol for the code as seen in that currency's own locale, with two symbols
         * shortened. An unknown code throws inside the try and yields an empty string, except
         * "BTC", which gets a fixed symbol.
         */
        public static String getCurrencySymbol(String currencyName) {
            String currency_symbol = "";
            try {
                Currency currency = Currency.getInstance(currencyName);
                currency_symbol = currency.getSymbol(currencyLocaleMap.get(currency));
                if (currency_symbol.equals("грн.")) {
                    currency_symbol = "₴";
                } else if (currency_symbol.equals("US$")) {
                    currency_symbol = "$";
                }

            } catch (Exception e) {
                if (currencyName.equals("BTC")) {
                    currency_symbol = "฿";
                }
            }
            return currency_symbol;
        }
    }

}

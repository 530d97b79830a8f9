/*
 * Shows a currency converter list in a RecyclerView. Row 0 is a header with the last update time,
 * and each later row converts the amount `number`, given in base currency `numberName`, into the
 * row's currency using the rates in mDataset. The list itself lives in SharedPreferences: "Size"
 * holds the row count including the header, and "CountryName_<position>" holds each row's currency
 * code. removeItem and restoreItem shift those keys, while a NumberAndPosition payload refreshes
 * only the value text. Flag taps, spinner picks and missing rates go out through the static
 * listener.
 */
package co.drabelia.upricelight.AdapterThings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.drabelia.upricelight.AdapterThings.logic.NumberAndPosition;
import co.drabelia.upricelight.R;
import co.drabelia.upricelight.activities.ConvertorActivity;
import co.drabelia.upricelight.forweb.ConvertorModel;
import co.drabelia.upricelight.spinner.CustomSpinnerAdapter;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConvertorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private HashMap<String, ConvertorModel> mDataset;
    /**
     * Amount in the base currency. A value of 0 shows every row's value as empty text instead of
     * 0.00.
     */
    private Double number = 1.0;
    /**
     * Base currency code; its moda is the divisor in every row's conversion.
     */
    private String numberName = "USD";
    /**
     * Preferences file named after the package plus "Values", holding Size, CountryName_<i>,
     * CurrentTime and FirstTimeConv.
     */
    private SharedPreferences mValues;
    private boolean blackTheme;
    private final CustomSpinnerAdapter adapter;
    /**
     * Static, so each constructor call replaces it, and every adapter instance reports to the most
     * recently passed listener.
     */
    private static OnAdapterChangeListener onAdapterChangeListener;

    /**
     * Shifts later codes down one slot. For example, with Size 4 and codes A,B,C at 1..3, removing
     * 1 leaves B,C at 1..2 and Size 3.
     */
    public void removeItem(int position) {
        SharedPreferences.Editor editor = mValues.edit();
        // This removal only stands when position is the last row; otherwise the loop's first put
        // overwrites this key.
        editor.remove("CountryName_" + position);
        // Reads come from the committed values, not the pending editor, so each slot receives the
        // pre-shift code of the one after it.
        for (int i=position; i < mValues.getInt("Size",0)-1;i++){
            String code = mValues.getString("CountryName_" + (i+1), "AUD");
            editor.putString("CountryName_" + i, code);
        }
        // Size is read again from committed values, so it drops by exactly one.
        editor.putInt("Size", mValues.getInt("Size", 0) - 1);
        editor.apply();
        notifyItemRemoved(position);
    }

    /**
     * Inverse of removeItem. With Size 3 and codes B,C at 1..2, restoring A at 1 gives A,B,C at
     * 1..3 and Size 4.
     */
    public void restoreItem(String item, int position) {
        SharedPreferences.Editor editor = mValues.edit();
        editor.putInt("Size", mValues.getInt("Size", 0) + 1);
                // getInt still returns the old Size because the editor is not applied yet, so i
                // starts at the new last index and copies each code up one slot.
                for (int i=mValues.getInt("Size", 0);i>position;i--){
                    String code = mValues.getString("CountryName_" + (i-1), "GBP");
                    editor.putString("CountryName_" + i, code);
                }
        editor.putString("CountryName_" + position, item);
        editor.apply();
        notifyItemInserted(position);
    }

    /**
     * The two RelativeLayouts are public, unlike the other views.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private Spinner name_spinner;
        private TextView namelong;
        private TextView value_spinner;
        private ImageView flag;
        public RelativeLayout viewBackground,viewForeground;
        private ItemViewHolder(View v) {
            super(v);
            name_spinner = v.findViewById(R.id.text_name_spinner);
            value_spinner = v.findViewById(R.id.text_value_spinner);
            namelong = v.findViewById(R.id.namelong);
            flag = v.findViewById(R.id.flag);
            // Lets the user select and copy the converted amount.
            value_spinner.setTextIsSelectable(true);
            viewBackground = v.findViewById(R.id.view_background);
            viewForeground = v.findViewById(R.id.view_foreground);
        }
    }

    /**
     * The label text is resolved once, when the holder is created, from the view's resources.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {
        private TextView date;
        String lastupd;
        private DateViewHolder(View v) {
            super(v);
            date = v.findViewById(R.id.date);
            lastupd = v.getResources().getString(R.string.last_update);
        }
    }

    /**
     * blackTheme is unboxed, so passing null throws a NullPointerException.
     */
    public ConvertorAdapter(HashMap<String, ConvertorModel> myDataset, Context context, CustomSpinnerAdapter adapter, OnAdapterChangeListener listener, Boolean blackTheme) {
        mDataset = myDataset;
        this.context = context;
        this.adapter = adapter;
        this.blackTheme = blackTheme;
        onAdapterChangeListener = listener;
        mValues = context.getSharedPreferences(context.getPackageName() + "Values",Context.MODE_PRIVATE);
    }

    /**
     * Only stores the value and notifies nothing, so rows show it after the caller refreshes them.
     */
    public void setNumber(Double num) {
        number = num;

    }
    public void setNumberName(String name) {
        numberName = name;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Type 1 is a currency row and any other type is the date header; blackTheme picks the
        // layout pair.
        if (viewType == 1) {
            View view;
            if (blackTheme) view = layoutInflater.inflate(R.layout.recycler_convertor_item_black, parent, false);
            else view = layoutInflater.inflate(R.layout.recycler_convertor_item, parent, false);
            holder=new ItemViewHolder(view);
        } else {
            View view;
            if (blackTheme) view = layoutInflater.inflate(R.layout.convertor_date_item_black, parent, false);
            else view = layoutInflater.inflate(R.layout.convertor_date_item, parent, false);
            holder= new DateViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        Drawable flagpng;
        // Text sizes are divided by fontScale to cancel the user's font scaling of sp. For
        // example, at scale 1.25, 20/1.25 = 16 sp renders like 20 at scale 1.
        float fontScale=context.getResources().getConfiguration().fontScale;
        if(position==0){
            DateViewHolder holder1 = (DateViewHolder)viewHolder;
            holder1.date.setTextIsSelectable(true);
            String update = "-";
            // Milliseconds stored as CurrentTime; 0, including a missing key, shows "-".
            Long ydate =mValues.getLong("CurrentTime",0);
            if (ydate!=0) {
                Date date = new Date(ydate);
                update = DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(date);
            }
            update = holder1.lastupd+ ": "+update;
            holder1.date.setText(update);
            holder1.date.setTextSize(14/fontScale);

        } else{
            final ItemViewHolder holder2 = (ItemViewHolder) viewHolder;
            // Every row shares the one spinner adapter passed to the constructor.
            holder2.name_spinner.setAdapter(adapter);
            int curId;
            String curName = mValues.getString("CountryName_" + position,"AED");
            ConvertorModel modelData;
            // A code missing from mDataset throws here. The row then gets a placeholder with id 0
            // and moda 0, so its converted value is 0.
            try {
                modelData = mDataset.get(curName);
                curId = modelData.getId();
            }catch (Exception ignored){
                modelData = new ConvertorModel();
                curId=0;
                modelData.setfullName("ERROR, try to update rates");
                modelData.setModa(0f);
            }

            // Long name, a space, then the currency symbol.
            holder2.namelong.setText(String.format("%s%s%s", modelData.getfullName(), " ", ConvertorActivity.Utils.getCurrencySymbol(curName)));
            try {
                // Asset name is the lowercased code plus ".webp", e.g. "USD" becomes "usd.webp".
                // If neither it nor the .png exists, the flag is cleared with null.
                String fileName = (curName.toLowerCase())+".webp";
                InputStream istr = context.getAssets().open(fileName);
                flagpng = Drawable.createFromStream(istr, null);
                istr.close();
                holder2.flag.setImageDrawable(flagpng);
            }
            catch (Exception e) {
                // Fall back to the PNG flag when no WebP asset exists
                try {
                    String fileName = curName.toLowerCase()+".png";
                    InputStream istr = context.getAssets().open(fileName);
                    flagpng = Drawable.createFromStream(istr, null);
                    istr.close();
                }catch (IOException anEx){
                    flagpng = null;
                }
                holder2.flag.setImageDrawable(flagpng);
            }

            holder2.value_spinner.setTextSize(20/fontScale);
            holder2.namelong.setTextSize(14/fontScale);
            double moda = modelData.getModa();
            double baseModa = 1.0;
            // A base currency numberName absent from the map shows the row as an error with rate
            // 0, as a missing row code does.
            try {
                baseModa = mDataset.get(numberName).getModa();
            } catch (NullPointerException ignored) {
                moda = 0;
                holder2.namelong.setText("ERROR, try to update rates");
            }
            // With row moda 0.9, base moda 1.0 and number 10, converted = 0.9*10/1.0 = 9, shown as
            // "9.00" before addFormat.
            double converted = (moda * number / baseModa);
            if (number == 0){
                holder2.value_spinner.setText("");
            }
            else {
                holder2.value_spinner.setText(ConvertorActivity.addFormat(new DecimalFormat("#0.00").format(converted)));
            }
            // The position is read at click time, so it stays correct after rows move without a
            // rebind.
            holder2.flag.setOnClickListener(view -> onAdapterChangeListener.OnFlagClicked(holder2.getAdapterPosition(),holder2.name_spinner.getSelectedItemPosition()));
            // The listener compares against this row's own id and is set before setSelection, so
            // the selection that setSelection fires does not trigger a change.
            final int boundId = curId;
            holder2.name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override public void onItemSelected(AdapterView<?> adapterView, View sel, int selectedItemPosition, long id) {
                    if(selectedItemPosition!=boundId){
                        onAdapterChangeListener.OnSpinnerChanged(holder2.getAdapterPosition(), selectedItemPosition);
                    }
                }
                @Override public void onNothingSelected(AdapterView<?> adapterView) {}
            });
            holder2.name_spinner.setSelection(curId);


            // The onboarding hint targets the flag on row 2 only, appears 1.5 s after binding, and
            // needs context to be an Activity or the cast throws.
            if (position==2){
                boolean firstTime = mValues.getBoolean("FirstTimeConv", true);
                if (firstTime) {
                    new Handler().postDelayed(new Runnable() {
                        @Override

                        public void run() {
                            TapTargetView.showFor((Activity) context,
                                    TapTarget.forView(holder2.flag, context.getString(R.string.tap_on_the_flag_to_set_it_as_the_main_currency), context.getString(R.string.tap_anywhere_to_continue))
                                            .outerCircleColor(R.color.colorPrimary)
                                            .outerCircleAlpha(0.96f)
                                            .targetCircleColor(R.color.white)
                                            .titleTextSize(20)
                                            .titleTextColor(R.color.white)      // Specify a color for the title text
                                            .descriptionTextSize(14)            // Specify the size (in sp) of the description text
                                            .descriptionTextColor(R.color.white)
                                            .textColor(R.color.white)            // Specify a color for both the title and description text
                                            .textTypeface(Typeface.SANS_SERIF)  // Specify a typeface for the text
                                            .drawShadow(true)                   // Whether to draw a drop shadow or not
                                            .cancelable(true)                  // Whether tapping outside the outer circle dismisses the view
                                            .tintTarget(true)                   // Whether to tint the target view's color
                                            .transparentTarget(true)           // Specify whether the target is transparent (displays the content underneath)
                                            .targetRadius(55),                  // Specify the target radius (in dp)
                                    new TapTargetView.Listener() {          // The listener can listen for regular clicks, long clicks or cancels
                                        @Override
                                        public void onTargetCancel(TapTargetView view) {
                                            super.onTargetCancel(view);
                                            // setStatusBarColor needs API 21. Dismissing the hint
                                            // restores colorPrimaryDark, undoing the colorPrimary
                                            // set while it shows.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                ((Activity) context).getWindow().    setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
                                            }
                                        }

                                        @Override
                                        public void onTargetClick(TapTargetView view) {
                                            super.onTargetClick(view);      // This call is optional
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                ((Activity) context).getWindow().    setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
                                            }
                                        }
                                    });
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ((Activity) context).getWindow().    setStatusBarColor(context.getResources().getColor(R.color.colorPrimary));
                            }


                        }
                    }, 1500);
                    // Stored right away, not when the hint closes, so rebinding row 2 during the
                    // delay does not schedule a second hint.
                    mValues.edit().putBoolean("FirstTimeConv", false).apply();
                }

            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position, @NonNull List<Object> payloads) {
        if (!payloads.isEmpty() && position!=0) {
            NumberAndPosition pair = null;
            ItemViewHolder holder2 = (ItemViewHolder) viewHolder;
            Object param = payloads.get(0);
            if(param instanceof NumberAndPosition){
                pair = (NumberAndPosition)param;
                // Stores the new amount and base code in the adapter fields, so later full binds
                // use them too.
                number = pair.getNumber();
                numberName = pair.getPosition();
                double converted = 1.0;
                String curName = mValues.getString("CountryName_" + position,"GBP");
                boolean fail=false;
                // Same formula as the full bind, number*moda/baseModa. Either code missing from
                // mDataset sets fail.
                try { converted = (number*mDataset.get(curName).getModa());}
                catch (NullPointerException ignored){fail=true;}
                try {converted = converted/mDataset.get(numberName).getModa();}
                catch (NullPointerException ignored){fail=true;}
                if(!fail) {
                    if (number == 0) {
                        holder2.value_spinner.setText("");
                    } else {
                        holder2.value_spinner.setText(ConvertorActivity.addFormat(new DecimalFormat("#0.00").format(converted)));
                    }
                }
                else onAdapterChangeListener.nullValues();
            }
        }
        else{
            onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
       // Includes header row 0; returns 0, an empty list, while Size is unset.
       return mValues.getInt("Size",0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 for the header at position 0, matching the branch in onCreateViewHolder.
        if (position == 0) {
            return 0;
        } else {return 1;}
    }

}

/*
 * Replaces the spinner's own popup with an AlertDialog that lists the adapter's items as text and
 * filters them as the user types. The dialog works on copied strings. It maps the tapped string
 * back to its index in the full adapter. It then either sets the selection or, when that index is
 * already selected, calls the selection listener directly. Nothing opens until an adapter is set.
 */
package co.drabelia.upricelight.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import co.drabelia.upricelight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Spinner whose touch opens a dialog with a search field over its adapter's items. A pick selects
 * the item's position in the whole list, and is handed on even when that item is already selected.
 */
public class SearchableSpinner extends Spinner implements View.OnTouchListener {

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            showSearch();
        }
        // True consumes every touch, so the platform popup never opens and only a lift opens the
        // search.
        return true;
    }

    private void showSearch() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < getAdapter().getCount(); i++) {
            items.add(String.valueOf(getAdapter().getItem(i)));
        }
        // The dialog's adapter gets its own copy because clear() and add() change the list it
        // holds; given items itself, the full list would be lost on the first keystroke.
        ArrayAdapter<String> shown = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(items));
        EditText search = new EditText(getContext());
        search.setHint(R.string.search);
        ListView list = new ListView(getContext());
        list.setAdapter(shown);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(content).show();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty query is contained in every string, so clearing the field shows all
                // items again.
                String query = s.toString().toLowerCase(Locale.ROOT);
                shown.clear();
                for (String item : items) {
                    if (item.toLowerCase(Locale.ROOT).contains(query)) {
                        shown.add(item);
                    }
                }
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            // indexOf returns the first equal string, so of two items with the same text the first
            // is always picked.
            int picked = items.indexOf(shown.getItem(position));
            if (picked == getSelectedItemPosition() && getOnItemSelectedListener() != null) {
                // the item already selected fires no selection: hand the pick on all the same
                getOnItemSelectedListener().onItemSelected(this, getSelectedView(), picked, getItemIdAtPosition(picked));
            } else {
                setSelection(picked);
            }
            // Each pick ends the dialog; the next touch builds a new one from the adapter as it is
            // then.
            dialog.dismiss();
        });
    }
}

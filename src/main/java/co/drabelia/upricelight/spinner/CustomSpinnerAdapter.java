/*
 * Supplies spinner views from two parallel string lists: the open dropdown shows entries from
 * objects, and the closed spinner shows the entry at the same position in shortNameObjects. Every
 * call inflates a fresh view from one layout and ignores convertView.
 */
package co.drabelia.upricelight.spinner;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.drabelia.upricelight.R;

import java.util.ArrayList;

public class CustomSpinnerAdapter extends ArrayAdapter<String>{
    private Context mContext;
    private ArrayList<String> mObjects;
    /**
     * Indexed by the same position as mObjects, so it needs at least as many entries.
     */
    private ArrayList<String> mShortNameObjects;
    /**
     * Both views use this layout, so its root must be a TextView carrying the id textext.
     */
    private int mTextViewResourceId;

    public CustomSpinnerAdapter(Context context, int textViewResourceId, ArrayList<String> objects, ArrayList<String> shortNameObjects) {
        super(context, textViewResourceId, objects);
        mContext = context;
        mTextViewResourceId = textViewResourceId;
        mObjects = objects;
        mShortNameObjects = shortNameObjects;
    }

    // The dropdown list shows the full names.
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        TextView tv= null;
        // Without an inflater service the method returns null.
        if(inflater != null) {
            tv = (TextView) inflater.inflate(mTextViewResourceId, parent, false);
            tv.setText(mObjects.get(position));
            tv.setTextSize(18);
        }
        return tv;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        return getCustomView(position, convertView, parent);
    }

    // The selected item shows the short name; on any failure the given view is returned.
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        try {
            convertView = inflater.inflate(mTextViewResourceId, parent, false);
            TextView tv = convertView.findViewById(R.id.textext);
            tv.setText(mShortNameObjects.get(position));
            tv.setTypeface(Typeface.create("sans-serif-medium",Typeface.NORMAL));
            // setTextSize takes sp, which is scaled by fontScale; dividing cancels that, e.g.
            // fontScale 1.5 gives 12 sp, drawn at 18 dp.
            tv.setTextSize(18/mContext.getResources().getConfiguration().fontScale);
        } catch(Exception ignore){
        }

        // A missing inflater is caught as well.
        return convertView;
    }
}

/*
 * Array adapter for a dialog list that shows each text label with an icon drawn before it.
 */
package app.adapters2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class IconArrayAdapter extends ArrayAdapter<String> {
    /**
     * The first array holds the labels and the second holds drawable resource ids, matched by
     * position. icons must be at least as long as the labels.
     */
    public IconArrayAdapter(Context context, String[] textViewResourceId, Integer[] objects) {
        super(context, android.R.layout.select_dialog_item, textViewResourceId);
        this.icons = Arrays.asList(objects);
    }

    private List<Integer> icons;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(icons.get(position), 0, 0, 0);

        //Calculate the pixel based on the device density
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics());
        // On a density-2.0 screen, 12 dp gives a 24 px gap between the icon and the text.
        tv.setCompoundDrawablePadding(dp);
        return view;
    }
}

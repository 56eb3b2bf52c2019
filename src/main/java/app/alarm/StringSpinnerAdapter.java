/*
 * Spinner adapter over a string array that draws both the closed spinner and its drop-down rows
 * with 22 sp text. The first entry is centred and the rest are aligned to the start; drop-down
 * rows also get a fixed height of 50 pixels.
 */
package app.alarm;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class StringSpinnerAdapter extends ArrayAdapter<String> {
    public final Context context;
    /**
     * Both views read labels from this array rather than through getItem, so it must cover every
     * position the adapter reports.
     */
    public String[] items = new String[]{};

    public StringSpinnerAdapter(Context context, String[] objects) {
        super(context, android.R.layout.simple_spinner_item, objects);

        this.items = objects;
        this.context = context;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its old settings, which is why text and gravity are reset on every
        // call; without that, a view that once showed row 0 would stay centred.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(items[position]);
        if (position == 0) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // setTextSize(float) is in scaled pixels while setHeight(50) is in raw pixels, so the row
        // height does not grow with the user's font scale.
        textView.setTextSize(22.0f);
        textView.setHeight(50);

        return convertView;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(items[position]);
        if (position == 0) {
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }

        // The closed view gets the same text size but no fixed height, so its height comes from
        // the inflated layout.
        textView.setTextSize(22.0f);

        return convertView;
    }
}

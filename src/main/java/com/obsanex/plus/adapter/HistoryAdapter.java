/*
 * Shows a list of strings in an AdapterView, one item_history row per string, each holding a
 * single TextView. Rows are recycled: the holder made for a freshly inflated view is stored as its
 * tag and fetched again when that view returns as convertView.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsanex.plus.R;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private ArrayList<String> items;
    private Context context;

    public HistoryAdapter(@NonNull Context context, ArrayList<String> items) {
        // No list is passed to the superclass, so its own storage is empty; getCount, getItem and
        // getView read the items field instead.
        super(context, 0);
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the widget never asks getView for a row.
        if (items == null) return 0;
        return items.size();
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        View view = convertView;

        HistoryViewHolder historyViewHolder;

        if (view == null) {
            // The row is inflated with no parent, so the layout_ attributes on the layout's root
            // are not applied and the list widget gives the row its default layout params.
            view = inflater.inflate(R.layout.item_history, null);
            historyViewHolder = new HistoryViewHolder();
            historyViewHolder.historyText = (TextView) view.findViewById(R.id.tvHistory);
            view.setTag(historyViewHolder);
        } else {
            historyViewHolder = (HistoryViewHolder) view.getTag();
        }

        // This runs for new and recycled rows alike, so it replaces any text a recycled row still
        // showed.
        historyViewHolder.historyText.setText(items.get(position));

        return view;
    }


    /**
     * Holds the row's TextView so that it is looked up only once per inflated view.
     */
    static class HistoryViewHolder {
        TextView historyText;
    }
}

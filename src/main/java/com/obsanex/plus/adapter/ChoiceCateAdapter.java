/*
 * Lists category choices and highlights one of them. The row at selectedIndex gets the app color
 * larva_color and every other row is white. setSelectedIndex only stores the index, so the caller
 * must refresh the list for the change to show. Rows are recycled through a holder in the view
 * tag.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.ChoiceCate;

import java.util.ArrayList;

public class ChoiceCateAdapter extends ArrayAdapter<ChoiceCate> {
    private ArrayList<ChoiceCate> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the highlighted row, starting at the first row. A negative or out-of-range value
     * highlights no row.
     */
    private int selectedIndex = 0;


    public ChoiceCateAdapter(ArrayList<ChoiceCate> choiceCates, Context context) {
        super(context, 0, choiceCates);
        this.items = choiceCates;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The index is stored without a redraw, so visible rows repaint only after the caller calls
     * notifyDataSetChanged or the rows rebind.
     */
    public void setSelectedIndex(int index){
        selectedIndex = index;
    }

    static class ChoiceCateViewHolder {
        private TextView nameView;

        public ChoiceCateViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvCateName);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView and getItem are never reached with it.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChoiceCateViewHolder vh = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_choice_cate, viewGroup, false);
            vh = new ChoiceCateViewHolder(view);
            view.setTag(vh);

        } else {
            vh = (ChoiceCateViewHolder) view.getTag();
        }
        // Both branches set a color because a recycled row may still carry the highlight from the
        // position it showed before.
        if (i == selectedIndex) {
            vh.nameView.setTextColor(context.getResources().getColor(R.color.larva_color));
        } else {
            vh.nameView.setTextColor(Color.WHITE);
        }
        vh.nameView.setText(items.get(i).getName());
        return view;

    }

    @Override
    public @Nullable
    ChoiceCate getItem(int i) {
        return items.get(i);
    }
}

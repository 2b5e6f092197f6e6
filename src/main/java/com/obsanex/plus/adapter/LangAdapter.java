/*
 * Lists languages as name and two-letter code pairs. The active language is drawn in red and all
 * others in white. getView inflates item_lang only when no row is offered for recycling, and
 * otherwise reuses the holder stored in the row's tag. The list must be non-null because it is
 * read without checks.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Lang;

import java.util.ArrayList;

public class LangAdapter extends ArrayAdapter<Lang> {

    private ArrayList<Lang> langs;
    private Context context;
    private final LayoutInflater inflater;

    public LangAdapter(ArrayList<Lang> langs, Context context) {
        super(context, 0, langs);
        this.langs = langs;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the name and code views of one row.
     */
    static class LangViewHolder {
        private TextView nameView;
        private TextView codeView;

        public LangViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvName);
            codeView = (TextView) view.findViewById(R.id.tvCode);
        }
    }

    @Override
    public int getCount() {
        return langs.size();
    }

    /**
     * Fills the holder from the Lang at this position, then sets the colors from its active flag.
     */
    @NonNull
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LangViewHolder vh = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lang, viewGroup, false);
            vh = new LangViewHolder(view);
            view.setTag(vh);

        } else {
            vh = (LangViewHolder) view.getTag();
        }
        Lang lang = langs.get(i);
        vh.nameView.setText(lang.getName());
        vh.codeView.setText(lang.getCode2());
        // Both branches set both colors, so a recycled row that showed the active language returns
        // to white.
        if(lang.isActive()){
            vh.nameView.setTextColor(context.getResources().getColor(R.color.red));
            vh.codeView.setTextColor(context.getResources().getColor(R.color.red));
        }else{
            vh.nameView.setTextColor(Color.WHITE);
            vh.codeView.setTextColor(Color.WHITE);
        }
        return view;

    }

    @Override
    public @Nullable
    Lang getItem(int i) {
        // Returns the same element that getView drew at this position.
        return langs.get(i);
    }
}

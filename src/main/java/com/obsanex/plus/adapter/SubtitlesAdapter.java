/*
 * Lists Subtitles as text rows, reusing the item_link layout and its tvUrl view. Each row's text
 * comes from the item's toString, and recycled rows find their holder in the view's tag.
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
import com.obsanex.plus.model.Subtitles;

import java.util.ArrayList;

public class SubtitlesAdapter extends ArrayAdapter<Subtitles> {

    private final LayoutInflater inflator;
    private ArrayList<Subtitles> subtitles;
    private Context context;

    public SubtitlesAdapter(ArrayList<Subtitles> subtitles, Context context) {
        super(context, 0, subtitles);
        this.subtitles = subtitles;
        this.context = context;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // There is no null check, so subtitles must be non-null.
        return subtitles.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        SubtitlesViewHolder subtitlesViewHolder;

        if (view == null) {
            // The same layout as the link rows is reused; the holder finds its single text view by
            // the tvUrl id.
            view = inflator.inflate(R.layout.item_link, parent, false);
            subtitlesViewHolder = new SubtitlesViewHolder(view);

            view.setTag(subtitlesViewHolder);
        } else {
            subtitlesViewHolder = (SubtitlesViewHolder) view.getTag();
        }

        Subtitles model = subtitles.get(position);
        // The text shown is whatever Subtitles.toString returns.
        subtitlesViewHolder.text.setText(model.toString());

        return view;
    }

    @Nullable
    @Override
    public Subtitles getItem(int position) {
        return subtitles.get(position);
    }

    /**
     * Caches the one TextView of a row.
     */
    static class SubtitlesViewHolder {
        private TextView text;

        public SubtitlesViewHolder(View view) {
            this.text = (TextView) view.findViewById(R.id.tvUrl);
        }
    }
}

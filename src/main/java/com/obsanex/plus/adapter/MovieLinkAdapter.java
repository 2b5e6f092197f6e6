/*
 * Lists Movies as single-line item_link rows, each reading the title followed by the year in
 * parentheses. Rows are recycled through a holder kept in the view's tag, and a null list counts
 * as empty.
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
import com.obsanex.plus.model.Movies;

import java.util.ArrayList;

public class MovieLinkAdapter extends ArrayAdapter<Movies> {

    private ArrayList<Movies> links;
    private Context context;
    private final LayoutInflater inflator;

    public MovieLinkAdapter(ArrayList<Movies> links, Context context) {
        super(context, 0, links);
        this.links = links;
        this.context = context;
        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for one.
        if (links == null) return 0;
        return links.size();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;

        LinkViewHolder linkViewHolder;

        if (view == null) {
            view = inflator.inflate(R.layout.item_link, parent, false);
            linkViewHolder = new LinkViewHolder();
            linkViewHolder.urlText = (TextView) view.findViewById(R.id.tvUrl);

            view.setTag(linkViewHolder);
        } else {
            linkViewHolder = (LinkViewHolder) view.getTag();
        }

        // A position at or beyond the list size leaves the row's previous text in place instead of
        // throwing.
        if (links.size() > position) {
            Movies movies = links.get(position);
            // For example, a title of Alpha and a year of 2001 give "Alpha ( 2001 )".
            String name = movies.getTitle() + " ( " + movies.getYearSplit() + " )";
            linkViewHolder.urlText.setText(name);
        }

        return view;
    }

    @Nullable
    @Override
    public Movies getItem(int position) {
        return links.get(position);
    }

    /**
     * Holds the single text view of an item_link row.
     */
    static class LinkViewHolder {
        private TextView urlText;
    }
}

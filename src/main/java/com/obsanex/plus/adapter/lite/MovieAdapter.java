/*
 * Fills a list or grid widget with lite-mode movie cells, each a poster loaded through the given
 * Glide RequestManager plus a title. The constructor reads the hide-poster and hide-title
 * preferences once and picks one of three cell layouts. getView inflates that layout only when no
 * recycled view is offered. It keeps the looked-up views in a MovieViewHolder stored as the view's
 * tag and rebinds them for each position.
 */
package com.obsanex.plus.adapter.lite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.lite_mode.LiteModeMovie;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MovieAdapter extends ArrayAdapter<LiteModeMovie> {
    private Context context;
    private ArrayList<LiteModeMovie> movies;
    private int layoutResId;
    private boolean hidePoster;
    private boolean hideTitle;
    private final LayoutInflater inflater;
    private RequestManager imageLoader;

    public MovieAdapter(ArrayList<LiteModeMovie> items, Context c, RequestManager imageLoader, int type) {
        // Resource 0 goes to the superclass because getView inflates its own layout. The same list
        // backs both the superclass and the getItem and getCount overrides below.
        super(c, 0, items);
        movies = items;
        this.imageLoader = imageLoader;
        context = c;
        // The two preferences are read only here, so a change to either setting takes effect only
        // in an adapter built after it.
        AppPreferences preferences = AppPreferences.getInstance(c);
        hidePoster = preferences.getBoolean(AppConfig.hidePosterKey);
        hideTitle = preferences.getBoolean(AppConfig.hideTitleAndYearKey);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Type 0 selects the small cell and 1 the normal cell. Any other value, such as 2 or -1,
        // selects the large cell.
        if (type == 0) {
            layoutResId = R.layout.item_movie_small;
        } else if (type == 1) {
            layoutResId = R.layout.item_movie;
        } else {
            layoutResId = R.layout.item_movie_large;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MovieViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);
            holder = new MovieViewHolder();
            holder.thumb = convertView.findViewById(R.id.imgThumb);
            holder.titleView = convertView.findViewById(R.id.tvName);
            holder.yearView = convertView.findViewById(R.id.tvYear);
            convertView.setTag(holder);
        } else {
            holder = (MovieViewHolder) convertView.getTag();
        }

        if (!hidePoster) {
            imageLoader.load(movies.get(position).getThumb())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.place_holder)
                    .centerCrop().into(holder.thumb);
        } else {
            // The placeholder is loaded through the same loader rather than set on the view
            // directly. This replaces any poster request still bound to a recycled ImageView.
            imageLoader.load(Integer.valueOf(R.drawable.place_holder)).into(holder.thumb);
        }


        if (!hideTitle) {
            holder.titleView.setText(movies.get(position).getTitle());
        }
        return convertView;
    }

    @Nullable
    @Override
    public LiteModeMovie getItem(int position) {
        return movies.get(position);
    }

    @Override
    public int getCount() {
        return movies.size();
    }

    static class MovieViewHolder {
        private ImageView thumb;
        private TextView titleView;
        private TextView yearView;
    }
}

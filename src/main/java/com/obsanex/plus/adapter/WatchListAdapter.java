/*
 * Fills item_movie cells with WatchList entries, each showing a thumbnail, a title and a year. The
 * hide-poster and hide-title-and-year preferences are read once, at construction. The title format
 * depends on the entry's trakt type. The cell size from setItemSize is applied only when a cell is
 * inflated, and each cell's holder is kept in its tag for reuse.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.WatchList;

import java.util.ArrayList;

public class WatchListAdapter extends ArrayAdapter<WatchList> {
    private com.bumptech.glide.RequestManager glide;
    private boolean hideThumbs;
    private boolean hideTitles;
    private final LayoutInflater inflater;
    private ArrayList<WatchList> lists;
    private Context context;
    private int layoutRes;
    /**
     * Pixel width and height for new cells; both stay 0 until setItemSize is called.
     */
    private int iw, ih;


    public WatchListAdapter(final ArrayList<WatchList> lists, Context context, com.bumptech.glide.RequestManager glide, int layoutRes) {
        super(context, 0, lists);
        this.lists = lists;
        this.glide = glide;
        this.context = context;

        com.obsanex.plus.common.AppPreferences prefs = com.obsanex.plus.common.AppPreferences.getInstance(context);
        hideThumbs = prefs.getBoolean(com.obsanex.plus.common.AppConfig.hidePosterKey);
        hideTitles = prefs.getBoolean(com.obsanex.plus.common.AppConfig.hideTitleAndYearKey);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = R.layout.item_movie;
    }

    public void setItemSize(int width, int height) {
        iw = width;
        ih = height;
    }

    @Nullable
    @Override
    public WatchList getItem(int position) {
        return lists.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (lists == null) {
            return 0;
        }
        return lists.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        WatchListViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(layoutRes, parent, false);
            // The size is applied only at inflation, so recycled cells keep the size they were
            // created with.
            convertView.getLayoutParams().width = iw;
            convertView.getLayoutParams().height = ih;

            holder = new WatchListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (WatchListViewHolder) convertView.getTag();
        }


        // With an empty thumbnail the placeholder is loaded, so a recycled row drops the image of
        // whatever it showed before.
        if (!TextUtils.isEmpty(lists.get(position).getThumb())) {

            // A thumbnail is present, but posters are hidden, so the placeholder loads without
            // cropping.
            if (hideThumbs) {
                glide
                        .load(R.drawable.place_holder)
                        .into(holder.thumb);
            } else {
                // SOURCE caches only the downloaded original, and the placeholder shows while the
                // image loads.
                glide
                        .load(lists.get(position).getThumb())
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.place_holder)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.thumb);
            }
        } else {
            glide
                    .load(R.drawable.place_holder)
                    .into(holder.thumb);
        }

        // When titles are hidden, the title and year views are left unchanged.
        if (!hideTitles) {

            final WatchList list = lists.get(position);

            // traktTypeMovie and traktTypeShow show the bare name. traktTypeEpisode shows, for example, "3x7 Name". Any
            // other type shows the season and name, for example "3 Name".
            if (list.getTrakt_type() == com.obsanex.plus.common.AppConfig.traktTypeShow || list.getTrakt_type() == com.obsanex.plus.common.AppConfig.traktTypeMovie) {
                holder.title.setText(lists.get(position).getName());
            } else if (list.getTrakt_type() == com.obsanex.plus.common.AppConfig.traktTypeEpisode) {
                holder.title.setText(list.getSeason_number() + "x" + list.getEpisode_number() + " " + list.getName());
            } else holder.title.setText(list.getSeason_number() + " " + list.getName());
            // The year is set the same way for every trakt type.
            holder.year.setText(lists.get(position).getYear());
        }
        return convertView;
    }

    /**
     * Caches the thumbnail, title and year views of one cell.
     */
    static class WatchListViewHolder {
        private ImageView thumb;
        private TextView title, year;

        public WatchListViewHolder(View convertView) {
            this.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            this.title = (TextView) convertView.findViewById(R.id.tvName);
            this.year = (TextView) convertView.findViewById(R.id.tvYear);
        }
    }
}

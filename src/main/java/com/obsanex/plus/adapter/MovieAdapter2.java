/*
 * Fills grid or list cells with Movies, using the item_movie layout: a poster, a title, a year and
 * a colored history bar. The hide-poster and hide-title-and-year preferences are read once, when
 * the adapter is built. Cell size comes from setItemSize and is applied only when a cell is
 * inflated. That means it must be set before the first getView, and recycled cells keep the size
 * they were created with. Each cell's holder lives in its tag, so recycled cells skip view
 * lookups.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Movies;

import java.util.ArrayList;

public class MovieAdapter2 extends ArrayAdapter<Movies> {

    private final LayoutInflater inflater;
    private ArrayList<Movies> movies;
    private com.bumptech.glide.RequestManager glide;
    private int layoutRes;
    /**
     * Width and height, in pixels, given to each newly inflated cell; both stay 0 until
     * setItemSize is called.
     */
    private int iw, ih;
    private boolean hideThumbs;
    private boolean hideTitles;

    public MovieAdapter2(final ArrayList<Movies> movies, Context context, com.bumptech.glide.RequestManager glide, int layoutRes) {
        super(context, 0, movies);
        this.movies = movies;
        this.glide = glide;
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

    @Override
    public int getCount() {
        return movies.size();
    }

    @Nullable
    @Override
    public Movies getItem(int position) {
        return movies.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final MovieViewHolder holder;

        View view = convertView;

        if (view == null) {

            view = inflater.inflate(layoutRes, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // These are written only on inflation, so a later setItemSize leaves existing cells at
            // their old size.
            layoutParams.width = iw;
            layoutParams.height = ih;

            holder = new MovieViewHolder(view);

            view.setTag(holder);

        } else {
            holder = (MovieViewHolder) view.getTag();
        }

        // When posters are hidden, the placeholder is still loaded into the view, which clears
        // whatever image a recycled cell showed.
        if (!hideThumbs)
            glide
                    .load(movies.get(position).getThumb())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.thumb);
        else
            glide
                    .load(R.drawable.place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.thumb);

        // When titles are hidden, both text views are left exactly as they are.
        if (!hideTitles) {
            holder.title.setText(movies.get(position).getTitle());
            holder.year.setText(movies.get(position).getYearSplit());
        }

        // The favorite color is set first, and the history color replaces it whenever that value
        // is nonzero. For example, a history color of 0 keeps the favorite color, and any other
        // value wins.
        holder.historyBar.setBackgroundColor(movies.get(position).getColorFavorite());

        if (movies.get(position).getColorHistory() != 0)
            holder.historyBar.setBackgroundColor(movies.get(position).getColorHistory());

        return view;
    }

    /**
     * Caches the poster, title, year and history-bar views of one inflated cell.
     */
    static class MovieViewHolder {

        private ImageView thumb;
        private TextView title, year;
        private View historyBar;

        public MovieViewHolder(View view) {
            this.thumb = (ImageView) view.findViewById(R.id.imgThumb);
            this.title = (TextView) view.findViewById(R.id.tvName);
            this.year = (TextView) view.findViewById(R.id.tvYear);
            this.historyBar = view.findViewById(R.id.vHistory);
        }
    }
}

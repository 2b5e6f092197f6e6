/*
 * Feeds a RecyclerView of movie tiles, each sized to the width and height set through setItemSize,
 * with a thumbnail plus a year and title. Two preferences read at construction choose whether real
 * posters are fetched and whether the text is written at all. Each holder remembers the position
 * it was last bound to. A tap turns that position back into a Movies item and reports it, with its
 * type, to the MovieClickCallback.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.R;
import com.obsanex.plus.callback.MovieClickCallback;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.Movies;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieViewHolder> {
    private ArrayList<Movies> movies = new ArrayList<>();
    /**
     * Holds the position bound most recently, not a user choice: onBindViewHolder overwrites it on
     * every bind.
     */
    private int selectedPosition = 0;
    private MovieClickCallback listener;
    private RequestManager requestManager;
    private int itemWidth;
    private int itemHeight;
    /**
     * Both flags are read once here, so later changes to the preferences take effect only in a new
     * adapter.
     */
    private boolean placeholderOnly;
    private boolean hideText;

    public MovieAdapter(RequestManager requestManager, ArrayList<Movies> movies, Context context, MovieClickCallback listener) {
        this.movies = movies;
        this.listener = listener;
        this.requestManager = requestManager;
        AppPreferences preferences = AppPreferences.getInstance(context);
        placeholderOnly = preferences.getBoolean(AppConfig.hidePosterKey, false);
        hideText = preferences.getBoolean(AppConfig.hideTitleAndYearKey, false);
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    /**
     * Must be called before rows are created: onCreateViewHolder copies these sizes into each new
     * row. Rows created earlier keep their old size, and while both are 0 the rows get zero width
     * and height.
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public MovieViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movie, viewGroup, false);
        // The item_movie size is replaced by the values given to setItemSize.
        view.getLayoutParams().width = itemWidth;
        view.getLayoutParams().height = itemHeight;
        // The click path goes from the holder's stored position to movies.get and then to the
        // callback, so the position must match the current list.
        return new MovieViewHolder(view, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Movies m = movies.get(position);
                listener.onMovieClick(m, m.getType());
            }
        });
    }

    private void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public void onBindViewHolder(final MovieViewHolder holder, int i) {
        Movies m = movies.get(i);
        setSelectedPosition(i);
        // The title color is reset to white on each bind.
        holder.titleView.setTextColor(Color.WHITE);
        String url = m.getThumb();
        if (placeholderOnly) {
            requestManager.load(Integer.valueOf(R.drawable.place_holder))
                    .centerCrop().dontAnimate()
                    .into(holder.thumbView);
        } else {
            requestManager
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.thumbView);
        }
        // With hideText set, the year and title are not written here, so the views keep whatever
        // text they already hold.
        if(!hideText){
            holder.yearView.setText(m.getYearSplit());
            holder.titleView.setText(m.getTitle());
        }
        // Stored so that a tap on this holder reports the item it shows now; it is updated on
        // every rebind.
        holder.position = i;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Listens for taps on its whole row and passes the stored position to the adapter's listener.
     */
    public static class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView yearView;
        ImageView thumbView;
        private OnItemClickListener clickListener;
        /**
         * Set only by onBindViewHolder. It starts at 0 before the first bind.
         */
        private int position;

        public MovieViewHolder(View view, OnItemClickListener clickListener) {
            super(view);
            titleView = view.findViewById(R.id.tvName);
            thumbView = (ImageView) view.findViewById(R.id.imgThumb);
            yearView = (TextView) view.findViewById(R.id.tvYear);
            this.clickListener = clickListener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(position);
        }
    }

}

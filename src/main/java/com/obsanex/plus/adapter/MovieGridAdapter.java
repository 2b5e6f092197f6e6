/*
 * Binds Movies to RecyclerView grid cells inflated from item_movie, each showing a poster, a title
 * and a year at a fixed size. Unlike the ArrayAdapter-based adapters, the hide-title and
 * hide-poster flags come from the constructor, not from preferences. A click goes from the view
 * holder, which listens for clicks on its own item view, to the MovieItemClickListener created for
 * it in onCreateViewHolder, and then on to the PositionCallback. The position passed along is the
 * one saved at the holder's last bind.
 */
package com.obsanex.plus.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Movies;

import java.util.ArrayList;

public class MovieGridAdapter extends RecyclerView.Adapter<MovieGridAdapter.MovieGridViewHolder> {

    private ArrayList<Movies> movies;
    private com.obsanex.plus.callback.PositionCallback clickListener;
    private com.bumptech.glide.RequestManager glide;
    private int itemWidth;
    private int itemHeight;
    private boolean hideTitles;
    private boolean hideThumbs;

    /**
     * Constructor that provides access to the dataset
     */
    public MovieGridAdapter(boolean hideTitles, boolean hideThumbs, ArrayList<Movies> m,
                            com.bumptech.glide.RequestManager g,
                            com.obsanex.plus.callback.PositionCallback clickListener) {
        this.movies = m;
        this.glide = g;
        this.clickListener = clickListener;
        this.hideTitles = hideTitles;
        this.hideThumbs = hideThumbs;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (movies == null) ? 0 : movies.size();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    @NonNull
    @Override
    public MovieGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        // The size is applied only when a holder is created, so setItemSize must run before the
        // grid lays out its first cells.
        root.getLayoutParams().width = itemWidth;
        root.getLayoutParams().height = itemHeight;
        return new MovieGridViewHolder(root, new MovieItemClickListener() {
            @Override
            public void onItemClick(int movie_index) {
                clickListener.onPositionChanged(movie_index);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final MovieGridViewHolder holder, final int position) {
        Movies movie = movies.get(position);

        if (!hideTitles) {
            holder.title.setText(movie.getTitle());
            holder.year.setText(movie.getYear());
        }

        // The text color is set on every bind, even when titles are hidden and the text itself is
        // not changed.
        holder.title.setTextColor(Color.WHITE);
        holder.year.setTextColor(Color.WHITE);

        // Hidden posters still load the placeholder, so a recycled holder never keeps another
        // movie's image.
        if (hideThumbs) {
            glide
                    .load(R.drawable.place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.thumb);
        } else {
            // DiskCacheStrategy.SOURCE caches only the downloaded original, so each resized
            // variant is decoded again from that copy.
            glide
                    .load(movie.getThumb())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.place_holder)
                    .into(holder.thumb);
        }

        // This is the position at the holder's last bind, and onClick reports it as it stands.
        holder.position = position;
    }

    /**
     * Holds a cell's views and the position of its last bind, and handles clicks on its own item
     * view.
     */
    static class MovieGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumb;
        private TextView title, year;
        private int position;
        private MovieItemClickListener listener;

        private MovieGridViewHolder(View itemView, MovieItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            this.thumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            this.title = (TextView) itemView.findViewById(R.id.tvName);
            this.year = (TextView) itemView.findViewById(R.id.tvYear);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }

    /**
     * Carries a clicked index from a holder out to the adapter, which passes it on to the
     * PositionCallback.
     */
    public interface MovieItemClickListener {
        void onItemClick(int movie_index);
    }
}

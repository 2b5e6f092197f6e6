/*
 * Binds Season entries to RecyclerView grid cells from item_movie, each showing a thumbnail, a
 * name and a year at a fixed size. Names and thumbnails are always shown; there is no hide flag. A
 * click goes from the holder, which listens to its own item view, to a SeasonItemClickListener
 * made per holder, and then on to the PositionCallback with the position of the holder's last
 * bind.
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
import com.obsanex.plus.model.Season;

import java.util.ArrayList;

public class SeasonGridAdapter extends RecyclerView.Adapter<SeasonGridAdapter.SeasonGridViewHolder> {

    private ArrayList<Season> seasons;
    private com.obsanex.plus.callback.PositionCallback clickListener;
    private com.bumptech.glide.RequestManager glide;
    private int itemWidth;
    private int itemHeight;

    /**
     * Constructor that provides access to the dataset
     */
    public SeasonGridAdapter(ArrayList<Season> s,
                             com.bumptech.glide.RequestManager g,
                             com.obsanex.plus.callback.PositionCallback clickListener) {
        this.seasons = s;
        this.clickListener = clickListener;
        this.glide = g;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (seasons == null) ? 0 : seasons.size();
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    @NonNull
    @Override
    public SeasonGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
        // The size is applied only when a holder is created, so setItemSize must run before the
        // first layout.
        root.getLayoutParams().width = itemWidth;
        root.getLayoutParams().height = itemHeight;
        // Each holder gets its own listener, which forwards the clicked index to clickListener
        // without a null check.
        return new SeasonGridViewHolder(root, new SeasonItemClickListener() {
            @Override
            public void onItemClick(int movie_index) {
                clickListener.onPositionChanged(movie_index);
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull final SeasonGridViewHolder holder, final int position) {
        Season season = seasons.get(position);

        holder.name.setText(season.getName());
        holder.year.setText(season.getYear());

        // White text is set on every bind.
        holder.name.setTextColor(Color.WHITE);
        holder.year.setTextColor(Color.WHITE);

        // DiskCacheStrategy.ALL caches the original image and the resized result.
        glide
                .load(season.getThumb())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.place_holder)
                .centerCrop()
                .dontAnimate()
                .into(holder.thumb);

        // onClick reports this value, the position at the holder's last bind.
        holder.position = position;
    }

    /**
     * Holds a cell's views and the position of its last bind, and handles clicks on its item view.
     */
    static class SeasonGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumb;
        private TextView name, year;
        private int position;
        private SeasonItemClickListener listener;

        private SeasonGridViewHolder(View itemView, SeasonItemClickListener listener) {
            super(itemView);

            this.listener = listener;

            this.thumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            this.name = (TextView) itemView.findViewById(R.id.tvName);
            this.year = (TextView) itemView.findViewById(R.id.tvYear);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(position);
        }
    }


    /**
     * Passes a clicked index from a holder up to the adapter.
     */
    public interface SeasonItemClickListener {
        void onItemClick(int movie_index);
    }
}

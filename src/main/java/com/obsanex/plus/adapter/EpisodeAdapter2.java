/*
 * Binds a list of Episode objects to RecyclerView rows inflated from item_episode_player. Each row
 * shows a thumbnail and a "season x episode" label. The hide-episode-thumbnail preference is read
 * once in the constructor, so changing it later does not affect an adapter that already exists.
 * Images load through the Glide RequestManager passed in by the caller. A row click reports its
 * bound position to the IndexCallback given to setClickListener, so that method must be called
 * before any row can be clicked.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Episode;

import java.util.ArrayList;

public class EpisodeAdapter2 extends RecyclerView.Adapter<EpisodeAdapter2.EpisodeViewHolder> {

    /**
     * True when the hide-episode-thumbnail preference is set; it is read once at construction and
     * never refreshed.
     */
    private boolean thumbsDisabled = false;
    private com.bumptech.glide.RequestManager glide;
    /**
     * The caller's list is held by reference, so later changes to it show here once the caller
     * sends a notify call.
     */
    private ArrayList<Episode> episodes;
    private Context context;
    private com.obsanex.plus.callback.IndexCallback clickListener;

    /**
     * Constructor that provides access to the dataset
     */
    public EpisodeAdapter2(final ArrayList<Episode> episodes, Context context, com.bumptech.glide.RequestManager glide) {
        this.episodes = episodes;
        this.glide = glide;
        this.context = context;
        this.thumbsDisabled = com.obsanex.plus.common.AppPreferences.getInstance(context).getBoolean(com.obsanex.plus.common.AppConfig.hideEpisodeThumbKey);
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so episodes must be non-null whenever the RecyclerView asks
        // for the count.
        return episodes.size();
    }

    /**
     * Registers the callback invoked when an item is clicked.
     */
    public void setClickListener(com.obsanex.plus.callback.IndexCallback clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public EpisodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_episode_player, parent, false);
        return new EpisodeViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final EpisodeViewHolder holder, final int position) {

        // With thumbnails enabled, the episode's thumb loads with a horizontal placeholder, full
        // disk caching, center crop and no fade. With thumbnails disabled, the placeholder
        // drawable itself is loaded, so a recycled row never keeps an earlier episode's image.
        if (!thumbsDisabled)
            glide
                    .load(episodes.get(position).getThumb())
                    .placeholder(R.drawable.placeholder_horizontal)
                    .listener(new com.bumptech.glide.request.RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Once the image is ready the scale type switches to FIT_XY. Returning
                            // false lets Glide go on and put the drawable into the target itself.
                            if (holder.thumb != null) {
                                holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
                            }
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the handling of a failed load to Glide.
                            return false;
                        }
                    })
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.thumb);
        else
            glide
                    .load(R.drawable.placeholder_horizontal)
                    .into(holder.thumb);

        // A new listener is attached on every bind and captures the position of that bind.
        // clickListener is called without a null check, so it must already be set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onIndexChanged(position);
            }
        });

        int season = episodes.get(position).getSeason_number();
        int episode = episodes.get(position).getEpisode_number();
        // For example, season 2 and episode 5 give the label "2 x 5".
        holder.title.setText(season + " x " + episode);
    }

    /**
     * Looks up the thumbnail and title views once per inflated row, so later binds skip
     * findViewById.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumb;
        private TextView title;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            this.thumb = (ImageView) itemView.findViewById(R.id.imgThumb);
            this.title = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}

/*
 * Lists the episodes of a season, one row each, with a thumbnail, numbered name, overview, date,
 * an optional progress bar and a watched mark. A preference read once in the constructor decides
 * whether thumbnails are fetched or only the placeholder is shown. getView sets every per-episode
 * view on each call, showing or hiding the bar and the mark, so recycled rows never keep another
 * episode's state. Rows are recycled through a holder kept in the view tag.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.Episode;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

public class EpisodeAdapter extends ArrayAdapter<Episode> {

    private ArrayList<Episode> episodes;
    private RequestManager requestManager;
    private final LayoutInflater inflater;
    /**
     * Read once from AppPreferences in the constructor, so a later change to the preference takes
     * effect only in a new adapter.
     */
    private boolean placeholderOnly = false;

    public EpisodeAdapter(ArrayList<Episode> terms, Context context, RequestManager requestManager) {
        super(context, 0, terms);
        this.episodes = terms;
        this.requestManager = requestManager;
        placeholderOnly = AppPreferences.getInstance(context).getBoolean(AppConfig.hideEpisodeThumbKey);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the six child views of one row so the lookups run only when the row is first
     * inflated.
     */
    static class EpisodeViewHolder {
        private ImageView thumbView;
        private TextView nameView;
        private TextView overviewView;
        private TextView dateView;
        private ProgressBar progressBar;
        private ImageView watchedMark;
        public EpisodeViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.imgThumb);
            nameView = (TextView) view.findViewById(R.id.tvName);
            overviewView = (TextView) view.findViewById(R.id.tvContent);
            dateView = (TextView) view.findViewById(R.id.tvDate);
            progressBar = (ProgressBar) view.findViewById(R.id.percent);
            watchedMark = (ImageView) view.findViewById(R.id.mark);
        }
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EpisodeViewHolder episodeViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_episode, viewGroup, false);
            episodeViewHolder = new EpisodeViewHolder(view);
            view.setTag(episodeViewHolder);

        } else {
            episodeViewHolder = (EpisodeViewHolder) view.getTag();
        }
        if (!placeholderOnly) {
            // Copied into a final local so the anonymous listener can reach this row's holder.
            final EpisodeViewHolder thumbHolder = episodeViewHolder;
            requestManager.load(episodes.get(i).getThumb())
                    .placeholder(R.drawable.placeholder_horizontal)
                    .listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            if (thumbHolder.thumbView != null)
                                thumbHolder.thumbView.setScaleType(ImageView.ScaleType.FIT_XY);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's own handling, so the
                            // placeholder drawable set above decides what is shown.
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .centerCrop()
                    .into(episodeViewHolder.thumbView);
        } else {
            // Loading the placeholder through Glide instead of setting it directly also replaces
            // any thumbnail request still pending on this recycled view.
            requestManager.load(Integer.valueOf(R.drawable.placeholder_horizontal))
                    .into(episodeViewHolder.thumbView);
        }
        Episode episode = episodes.get(i);
        // The bar appears only for a recent episode with a non-zero duration. Every other case
        // hides it, so a recycled row never shows a stale bar.
        if (episode.isRecent()) {
            if (episode.getDuration() != 0) {
                episodeViewHolder.progressBar.setVisibility(View.VISIBLE);
                int p = episode.getPercent();
                episodeViewHolder.progressBar.setProgress(p);
            } else {
                episodeViewHolder.progressBar.setVisibility(View.GONE);
            }
        } else {
            episodeViewHolder.progressBar.setVisibility(View.GONE);
        }

        // The mark is set both ways each time because the row may be recycled from a watched
        // episode.
        if (episodes.get(i).isWatched()) {
            episodeViewHolder.watchedMark.setVisibility(View.VISIBLE);
        } else {
            episodeViewHolder.watchedMark.setVisibility(View.GONE);
        }

        // Numbers start at 1 from the list position. For example, position 0 named "Pilot" shows
        // "1.  Pilot".
        episodeViewHolder.nameView.setText((i + 1) + ".  " +episodes.get(i).getName());
        episodeViewHolder.overviewView.setText(episodes.get(i).getOverview());
        episodeViewHolder.dateView.setText(episodes.get(i).getDate());
        return view;

    }

    @Override
    public @Nullable
    Episode getItem(int i) {
        return episodes.get(i);
    }
}

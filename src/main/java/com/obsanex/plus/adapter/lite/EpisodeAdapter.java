/*
 * Shows lite-mode episodes in a RecyclerView, one text row per episode, and reports taps by index.
 * onCreateViewHolder inflates the row layout, and EpisodeViewHolder keeps its name view.
 * onBindViewHolder fills that view from the shared list and attaches a click handler. The handler
 * forwards the bound position to the listener given through setListener.
 */
package com.obsanex.plus.adapter.lite;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.R;
import com.obsanex.plus.callback.lite.ItemClickCallback;
import com.obsanex.plus.model.lite_mode.LiteModeEpisode;

import java.util.ArrayList;

public class EpisodeAdapter extends RecyclerView.Adapter {
    private ArrayList<LiteModeEpisode> episodes;
    private ItemClickCallback listener;
    public EpisodeAdapter(ArrayList<LiteModeEpisode> episodes) {
        this.episodes = episodes;
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ((EpisodeViewHolder) viewHolder).episodeName.setText(episodes.get(position).getEpisode_name());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when the row was bound. setListener must have run
                // before any tap, because listener is called here without a null check.
                listener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_lite_mode_episode, viewGroup, false);
        return new EpisodeViewHolder(view);
    }

    public void setListener(ItemClickCallback listener) {
        this.listener = listener;
    }

    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {

        private TextView episodeName;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            // Finds the name view once per holder, so each later bind reuses it instead of
            // searching the row again.
            episodeName = itemView.findViewById(R.id.tvEpisodeName);
        }
    }
}

/*
 * Binds cast members to a RecyclerView and opens CastDetailActivity for the member that is tapped.
 * Each bind loads the round photo and the name, then installs a click listener. That listener puts
 * the Cast into an Intent as a Parcelable extra under CastDetailActivity.castKey. The context
 * given to the constructor is the one that starts the activity.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obsanex.plus.CastDetailActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.model.Cast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Holds no selection or other state besides the list, the image loader and the context used for
 * launching.
 */
public class CastRecyclerAdapter extends RecyclerView.Adapter<CastRecyclerAdapter.CastRecyclerViewHolder> {

    private ArrayList<Cast> casts;
    private RequestManager requestManager;
    private Context context;

    public CastRecyclerAdapter(ArrayList<Cast> casts, Context context, RequestManager requestManager) {
        this.casts = casts;
        this.requestManager = requestManager;
        this.context = context;
    }

    /**
     * Caches the photo and name views of one item_cast row.
     */
    public static class CastRecyclerViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView photoView;
        private TextView nameView;

        public CastRecyclerViewHolder(View view) {
            super(view);
            photoView = (CircleImageView) view.findViewById(R.id.imgCast);
            nameView = (TextView) view.findViewById(R.id.tvNameCast);
        }

    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so onBindViewHolder is never called for it.
        return casts == null ? 0 : casts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CastRecyclerViewHolder holder, final int position) {

        // dontAnimate stops the cross-fade when a recycled holder receives a new photo. SOURCE
        // caches only the original download on disk.
        requestManager.load(casts.get(position).getImage())
                .placeholder(R.drawable.placeholder_horizontal)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .dontAnimate()
                .into(holder.photoView);
        holder.nameView.setText(casts.get(position).getName());

        // A fresh listener is set on each bind because the holder may have shown another member
        // before. The listener captures this bind's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CastDetailActivity.class);
                // The cast requires Cast to be Parcelable; if it is not, the tap throws
                // ClassCastException.
                intent.putExtra(CastDetailActivity.castKey, (Parcelable) casts.get(position));
                context.startActivity(intent);
            }
        });

    }

    @NonNull
    @Override
    public CastRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each call builds a new holder around a newly inflated item_cast row; RecyclerView
        // decides when to call it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cast, null);
        CastRecyclerViewHolder castRecyclerViewHolder = new CastRecyclerViewHolder(view);
        return castRecyclerViewHolder;
    }
}

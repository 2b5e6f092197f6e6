/*
 * Backs an adapter view of cast members, where each row pairs a round photo with the member's
 * name. Rows are recycled through a holder kept in the view tag. Photos load through the injected
 * Glide RequestManager. getCount treats a null list as empty.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Cast;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CastAdapter extends BaseAdapter {
    private ArrayList<Cast> casts;
    private Context context;
    private RequestManager imageLoader;
    private LayoutInflater inflater;

    public CastAdapter(ArrayList<Cast> casts, Context context, RequestManager imageLoader) {
        this.casts = casts;
        this.imageLoader = imageLoader;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Caches the photo and name views of one row so a recycled row skips the lookups.
     */
    public static class CastViewHolder {
        private CircleImageView photoView;
        private TextView nameView;

        public CastViewHolder(View view) {
            photoView = (CircleImageView) view.findViewById(R.id.imgCast);
            nameView = (TextView) view.findViewById(R.id.tvNameCast);
        }
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so the adapter view never asks getItem or getView
        // for a position.
        return casts == null ? 0 : casts.size();
    }

    @Override
    public Object getItem(int i) {
        return casts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the cast member, when the
        // list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CastViewHolder castViewHolder = null;
        if (view == null) {
            // This runs only when there is no recycled row. The parent provides layout params
            // without the row being attached.
            view = inflater.inflate(R.layout.item_cast, viewGroup, false);
            castViewHolder = new CastViewHolder(view);
            view.setTag(castViewHolder);

        } else {
            castViewHolder = (CastViewHolder) view.getTag();
        }
        // The image is set on every call, including for recycled rows, so a row never keeps the
        // previous member's photo. SOURCE keeps only the fetched original on disk, not the cropped
        // copy.
        imageLoader.load(casts.get(i).getImage())
                .placeholder(R.drawable.placeholder_horizontal)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .centerCrop()
                .into(castViewHolder.photoView);
        castViewHolder.nameView.setText(casts.get(i).getName());
        return view;

    }
}

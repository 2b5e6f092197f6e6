/*
 * Fills item_movie cells with Season entries, each showing a thumbnail, a name and a year. Unlike
 * the movie and recent adapters, it reads no preferences, so posters and titles are always shown.
 * The size set by setItemSize is applied only when a cell is inflated, and recycled cells are
 * rebound through the holder kept in their tag.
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
import com.obsanex.plus.model.Season;

import java.util.ArrayList;

public class SeasonAdapter extends ArrayAdapter<Season> {

    private final LayoutInflater inflater;
    private ArrayList<Season> seasons;
    private int layoutRes;
    private com.bumptech.glide.RequestManager glide;
    private Context context;
    /**
     * Pixel width and height for new cells; both stay 0 until setItemSize is called.
     */
    private int iw, ih;

    /**
     * Constructor
     *
     * @param context  The current context.
     */
    public SeasonAdapter(final ArrayList<Season> seasons, Context context, com.bumptech.glide.RequestManager glide, int layoutRes) {
        super(context, 0, seasons);
        this.seasons = seasons;
        this.glide = glide;
        this.context = context;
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
        // There is no null check, so seasons must be non-null.
        return seasons.size();
    }

    @Nullable
    @Override
    public Season getItem(int position) {
        return seasons.get(position);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SeasonViewHolder holder;

        View view = convertView;

        if (view == null) {

            view = inflater.inflate(layoutRes, parent, false);
            // The size is applied only at inflation, so a later setItemSize does not resize
            // existing cells.
            view.getLayoutParams().width = iw;
            view.getLayoutParams().height = ih;

            holder = new SeasonViewHolder(view);

            view.setTag(holder);

        } else {
            holder = (SeasonViewHolder) view.getTag();
        }

        // DiskCacheStrategy.ALL caches both the original download and the resized result.
        glide
                .load(seasons.get(position).getThumb())
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.place_holder)
                .centerCrop()
                .dontAnimate()
                .into(holder.thumb);

        // Both text views are set on every bind, so a recycled cell never shows an earlier
        // season's text.
        holder.name.setText(seasons.get(position).getName());
        holder.year.setText(seasons.get(position).getYear());

        return view;
    }

    /**
     * Caches the thumbnail, name and year views of one cell.
     */
    static class SeasonViewHolder {

        private ImageView thumb;
        private TextView name, year;

        public SeasonViewHolder(View view) {
            this.thumb = (ImageView) view.findViewById(R.id.imgThumb);
            this.name = (TextView) view.findViewById(R.id.tvName);
            this.year = (TextView) view.findViewById(R.id.tvYear);
        }
    }
}

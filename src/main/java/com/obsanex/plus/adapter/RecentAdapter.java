/*
 * Fills item_movie cells with Recent entries: a thumbnail, a name, a year and a check mark shown
 * only for selected entries. Poster and title visibility follow the preferences read once at
 * construction. The size set by setItemSize is applied only when a cell is first inflated, so it
 * must be set before the first getView. Each cell keeps its holder in its tag, so recycled cells
 * skip view lookups.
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
import com.obsanex.plus.model.Recent;

import java.util.ArrayList;

public class RecentAdapter extends ArrayAdapter<Recent> {
    private com.bumptech.glide.RequestManager glide;
    private boolean hideThumbs;
    private boolean hideTitles;
    private final LayoutInflater inflater;
    private ArrayList<Recent> recents;
    private Context context;
    private int layoutRes;
    /**
     * Pixel width and height for newly inflated cells; both stay 0 until setItemSize runs.
     */
    private int iw, ih;

    public RecentAdapter(final ArrayList<Recent> recents, Context context, com.bumptech.glide.RequestManager glide, int layoutRes) {
        super(context, 0, recents);
        this.recents = recents;
        this.glide = glide;
        this.context = context;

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

    @Nullable
    @Override
    public Recent getItem(int position) {
        return recents.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (recents == null) {
            return 0;
        }
        return recents.size();
    }

    @NonNull
    @Override
    public View getView( int position,  View convertView, ViewGroup parent) {

        RecentViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(layoutRes, parent, false);
            // The size is written only here, at inflation, so recycled cells keep the size they
            // were created with.
            convertView.getLayoutParams().width = iw;
            convertView.getLayoutParams().height = ih;

            holder = new RecentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecentViewHolder) convertView.getTag();
        }

        // Visibility is set both ways on every bind, so a recycled cell never keeps a stale check
        // mark.
        if (recents.get(position).isSelected())
            holder.checkmark.setVisibility(View.VISIBLE);
        else
            holder.checkmark.setVisibility(View.GONE);

        // When posters are hidden, the bare placeholder loads without cropping and still replaces
        // any image a recycled cell had.
        if (hideThumbs) {
            glide
                    .load(R.drawable.place_holder)
                    .into(holder.thumb);
        } else {
            // The same placeholder is shown while the image loads and again if the load fails;
            // SOURCE caches only the original download.
            glide
                    .load(recents.get(position).getThumbnail())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.place_holder)
                    .error(R.drawable.place_holder)
                    .centerCrop()
                    .into(holder.thumb);
        }
        // When titles are hidden, the name and year views are not touched.
        if (!hideTitles) {

            holder.title.setText(recents.get(position).getName());
            holder.year.setText(recents.get(position).getYear());
        }
        return convertView;
    }

    /**
     * Caches the thumbnail, name, year and check-mark views of one cell.
     */
    static class RecentViewHolder {
        private ImageView thumb;
        private TextView title, year;
        private ImageView checkmark;

        public RecentViewHolder(View convertView) {
            this.thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            this.title = (TextView) convertView.findViewById(R.id.tvName);
            this.year = (TextView) convertView.findViewById(R.id.tvYear);
            this.checkmark = (ImageView) convertView.findViewById(R.id.imgCheck);
        }
    }
}

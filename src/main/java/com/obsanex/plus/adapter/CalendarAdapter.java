/*
 * Fills a list with one row per CalendarData entry, showing the season and episode, the air time,
 * and the linked title's thumbnail and name. getView inflates a row only when the list offers no
 * recycled view, and keeps a holder in the view's tag so that later calls skip the findViewById
 * lookups. Thumbnails load through the Glide RequestManager the caller passes in, so the requests
 * follow that manager's lifecycle. The row count and the items both come from the same list that
 * is handed to the ArrayAdapter superclass.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.CalendarData;
import com.obsanex.plus.model.Movies;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class CalendarAdapter extends ArrayAdapter<CalendarData> {

    /**
     * Read by getCount, getView and getItem, so all three see the same positions; it is the list
     * given to the superclass as well.
     */
    private ArrayList<CalendarData> calendars;
    private RequestManager requestManager;
    private Context context;
    private final LayoutInflater inflater;
    private int layoutRes;

    public CalendarAdapter(ArrayList<CalendarData> calendars, Context context, RequestManager requestManager, int layoutRes) {
        super(context, 0, calendars);
        this.calendars = calendars;
        this.requestManager = requestManager;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutRes = R.layout.item_calendar;
    }

    /**
     * Holds the four child views of one row. It lives in the row's tag and is reused each time the
     * row is recycled for another position.
     */
    static class CalendarViewHolder {
        private ImageView thumbView;
        private TextView titleView;
        private TextView infoView;
        private TextView timeView;

        public CalendarViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.thumb);
            titleView = (TextView) view.findViewById(R.id.tvName);
            timeView = (TextView) view.findViewById(R.id.tvTime);
            infoView = (TextView) view.findViewById(R.id.tvInfo);
        }
    }

    @Override
    public int getCount() {
        return calendars.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CalendarViewHolder calendarViewHolder = null;
        // A null view means the list has no row to recycle, so one is inflated. The parent
        // supplies layout params, but the row is not attached because the list attaches rows
        // itself.
        if (view == null) {
            view = inflater.inflate(layoutRes, viewGroup, false);
            calendarViewHolder = new CalendarViewHolder(view);
            view.setTag(calendarViewHolder);

        } else {
            calendarViewHolder = (CalendarViewHolder) view.getTag();
        }
        CalendarData data = calendars.get(i);
        // Example: season 2 and episode 5 produce "S2 - E5".
        String info = "S" + data.getSeason() + " - E" + data.getEpisode();
        calendarViewHolder.infoView.setText(info);
        calendarViewHolder.timeView.setText(data.getTime());
        Movies movies = data.getMovies();
        // With no linked title, a placeholder and no title replace what the recycled row showed
        // last.
        if(movies != null) {
            // ALL caches both the fetched source and the cropped result on disk. dontAnimate sets
            // the image without a cross-fade, which matters when a recycled row swaps images.
            requestManager.load(movies.getThumb())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.place_holder)
                    .centerCrop()
                    .dontAnimate()
                    .into(calendarViewHolder.thumbView);
            calendarViewHolder.titleView.setText(movies.getTitle());
        } else {
            requestManager.load(R.drawable.place_holder).into(calendarViewHolder.thumbView);
            calendarViewHolder.titleView.setText("");
        }
        return view;
    }

    /**
     * Returns the same element that getView drew at this position.
     */
    @Override
    public @Nullable
    CalendarData getItem(int i) {
        return calendars.get(i);
    }
}

/*
 * Shows a list of links. Each row has a URL line, taken from the Link's string form, and an info
 * line parsed as HTML, and each line has its own color from the Link. getView inflates item_link
 * only when no row is offered for recycling, and otherwise reuses the holder stored in the row's
 * tag.
 */
package com.obsanex.plus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obsanex.plus.R;
import com.obsanex.plus.model.Link;

import java.util.ArrayList;

public class LinkAdapter extends ArrayAdapter<Link> {
    private ArrayList<Link> links;
    private Context context;
    private final LayoutInflater inflater;

    public LinkAdapter(ArrayList<Link> links, Context context) {
        super(context, 0, links);
        this.links = links;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the URL and info views of one row.
     */
    static class LinkViewHolder {
        private TextView urlView;
        private TextView infoView;

        public LinkViewHolder(View view) {
            urlView = (TextView) view.findViewById(R.id.tvUrl);
            infoView = (TextView) view.findViewById(R.id.tvInfoTwo);
        }
    }

    @Override
    public int getCount() {
        // The list must be non-null; its size is the row count.
        return links.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LinkViewHolder linkViewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_link, viewGroup, false);
            linkViewHolder = new LinkViewHolder(view);
            view.setTag(linkViewHolder);

        } else {
            linkViewHolder = (LinkViewHolder) view.getTag();
        }
        Link link = links.get(i);
        // The info text is parsed as HTML, so markup in getInfoTwo becomes styled spans. The
        // SPANNABLE buffer type lets those spans be changed later.
        linkViewHolder.infoView.setText(Html.fromHtml(link.getInfoTwo()), TextView.BufferType.SPANNABLE);
        // getColorTwo and getColorCode are passed to setTextColor, so they must be packed ARGB
        // color values, not resource ids.
        linkViewHolder.infoView.setTextColor(link.getColorTwo());
        // The URL line shows whatever Link.toString returns.
        linkViewHolder.urlView.setText(link.toString());
        linkViewHolder.urlView.setTextColor(link.getColorCode());
        return view;

    }

    @Override
    public @Nullable
    Link getItem(int i) {
        return links.get(i);
    }
}

/*
 * Loads one title by the intent's id and type, shows "name (year)" and fills the episode list with
 * the title's episodes. A tap then requests that episode's link and hands it to an app that views
 * video. The detail request and the latest link request are each held in a Disposable, so
 * releaseViews can dispose them. Both requests share errorListener.
 */
package com.obsanex.plus.lite_mote_ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.lite.EpisodeAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.callback.lite.ItemClickCallback;
import com.obsanex.plus.model.lite_mode.LiteModeEpisode;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * A lite-mode title of the catalog server (extras "id", "year", "type"): its name and its episodes, a film
 * being its own one entry; a tapped episode's link goes to a video app.
 */
public class LiteModeDetailActivity extends BaseActivity {

    private TextView titleView;
    private EpisodeAdapter adapter;
    private ArrayList<LiteModeEpisode> episodes = new ArrayList<>();
    /**
     * linkSubscription is replaced on each tap, so releaseViews disposes only the most recent link
     * request.
     */
    private Disposable detailSubscription, linkSubscription;

    /**
     * On any failure, even a link failure after the episodes have loaded, the title text is
     * replaced with the error message; the list is left as it is.
     */
    private Consumer<Throwable> errorListener = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
            titleView.setText(R.string.lite_error);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_lite_mode_detail;
    }

    @Override
    public void initViews() {
        titleView = findViewById(R.id.tvTitle);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView episodeList = findViewById(R.id.rvEpisodes);
        episodeList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same list that setupData appends to, so notifyDataSetChanged is
        // enough to show new episodes.
        adapter = new EpisodeAdapter(episodes);
        adapter.setListener(new ItemClickCallback() {
            @Override
            public void onItemClick(int index) {
                // index is an adapter position into that shared list.
                openEpisode(episodes.get(index));
            }
        });
        episodeList.setAdapter(adapter);
    }

    @Override
    public void setupData() {
        // The year is only shown, never sent. Type 0, which is also the default when the extra is
        // missing, maps to movie; any other value maps to tv.
        final String year = getIntent().getStringExtra("year");
        String type = getIntent().getIntExtra("type", 0) == 0 ? "movie" : "tv";
        detailSubscription = ApiRequests.fetchById(type, getIntent().getStringExtra("id"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        // Title and episodes are both read from the response's data object.
                        JsonObject title = jsonElement.getAsJsonObject().getAsJsonObject("data");
                        // A missing year extra shows as "(null)", because Java string
                        // concatenation writes a null reference that way.
                        titleView.setText(title.get("title").getAsString() + " (" + year + ")");
                        // A TypeToken carries the generic list type to Gson, which a plain class
                        // literal cannot express.
                        ArrayList<LiteModeEpisode> list = new Gson().fromJson(title.get("episodes"),
                                new TypeToken<ArrayList<LiteModeEpisode>>() {}.getType());
                        episodes.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }, errorListener);
    }

    private void openEpisode(LiteModeEpisode episode) {
        linkSubscription = ApiRequests.loadItem(episode.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        String link = jsonElement.getAsJsonObject().getAsJsonObject("data").get("link").getAsString();
                        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "video/*"));
                    }
                }, errorListener);
    }

    @Override
    public void releaseViews() {
        // The null checks cover leaving the screen before setupData has run or before any episode
        // was tapped.
        if (detailSubscription != null) {
            detailSubscription.dispose();
        }
        if (linkSubscription != null) {
            linkSubscription.dispose();
        }
    }
}

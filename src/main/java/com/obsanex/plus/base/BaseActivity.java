/*
 * Gives every screen one creation order: layout, Glide manager, ImageLoader setup, initViews,
 * setupData, then initData. On destroy, releaseViews and release run before the platform's own
 * teardown. Both hook pairs are empty by default, so a screen fills only the ones it needs.
 */
package com.obsanex.plus.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obsanex.plus.ImageLoader;

/**
 * Screen base: sets the layout, then runs initViews and the data hooks; the release hooks run on destroy.
 * Screens override either setupData/releaseViews or initData/release.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected RequestManager requestManager;
    private FirebaseAnalytics analytics;

    public abstract int getLayoutId();

    public abstract void initViews();

    public void setupData() {
    }

    public void releaseViews() {
    }

    public void initData() {
    }

    public void release() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Bound to the application context, so image loads started here do not stop with this
        // screen's lifecycle.
        requestManager = Glide.with(getApplicationContext());
        ImageLoader.init(this);
        initViews();
        setupData();
        initData();
    }

    @Override
    protected void onDestroy() {
        releaseViews();
        release();
        super.onDestroy();
    }

    public FirebaseAnalytics getAnalytics() {
        // Created on the first call and then reused, so screens that never log anything never
        // create it.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }
}

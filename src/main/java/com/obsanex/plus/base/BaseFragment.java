package com.obsanex.plus.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.obsanex.plus.DetailActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.model.Movies;

/**
 * Fragment base: inflates the layout and runs initViews, then the data hooks once the view exists; the
 * release hooks run when the view goes. Fragments override either setupData/unbindViews or
 * initData/releaseResources.
 */
public abstract class BaseFragment extends Fragment {

    protected RequestManager delegate;
    private Context hostContext;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public void setupData() {
    }

    public void unbindViews() {
    }

    public void initData() {
    }

    public void releaseResources() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
        delegate = Glide.with(context.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupData();
        initData();
    }

    @Override
    public void onDestroyView() {
        unbindViews();
        releaseResources();
        super.onDestroyView();
    }

    public Context getHostContext() {
        return hostContext;
    }

    /**
     * Opens the title's detail screen.
     */
    protected void openDetail(Movies movie) {
        Intent intent = new Intent(getHostContext(), DetailActivity.class);
        intent.putExtra(AppConfig.movieIdKey, movie.getId());
        intent.putExtra(AppConfig.movieTitleKey, movie.getTitle());
        intent.putExtra(AppConfig.movieOverviewKey, movie.getOverview());
        intent.putExtra(AppConfig.movieTypeKey, movie.getType());
        intent.putExtra(AppConfig.movieYearKey, movie.getYearSplit());
        intent.putExtra(AppConfig.movieThumbKey, movie.getThumb());
        intent.putExtra(AppConfig.movieCoverKey, movie.getCover());
        startActivity(intent);
    }
}

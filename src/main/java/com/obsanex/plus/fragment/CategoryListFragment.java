/*
 * Lists genre categories fetched for either movies or shows and opens a details screen for the
 * tapped one. setupData maps the "position" argument to a type, binds a CategoryAdapter over the
 * categories list and starts loadCategories. That request appends the parsed result on the main
 * thread and hides the progress views on success or failure. A single Disposable field holds the
 * current request, and unbindViews disposes it.
 */
package com.obsanex.plus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obsanex.plus.CategoryDetailsActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.adapter.CategoryAdapter;
import com.obsanex.plus.api.ApiRequests;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.model.Category;
import com.obsanex.plus.parse.ResponseMapper;

import com.google.gson.JsonElement;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class CategoryListFragment extends BaseFragment{
	private ListView listView;

	private ProgressBar loadMoreProgress, loadingProgress;
	private CategoryAdapter adapter;
	private Disposable disposable; 
	private ArrayList<Category> categories; 
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Position 2, which is also the default, gives type 0, and any other value gives type 1. The
	 * type drives both the fetch and the details screen.
	 */
	private int position, type = 0;

	public static CategoryListFragment newInstance() {
		Bundle args = new Bundle();
		CategoryListFragment fragment = new CategoryListFragment();
		fragment.setArguments(args);
		return fragment; 
	}

    private void loadCategories(){
        // A new load cancels the one still running, so only the latest response appends to the
        // list.
        if(disposable != null)disposable.dispose();
        disposable = ApiRequests.fetchByType(getHostContext(), type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(@NonNull JsonElement jsonElement) throws Exception {
                        ArrayList<Category> genreCategory = ResponseMapper.parseCategories(jsonElement);
                        // A null parse result leaves the list unchanged, and the progress views
                        // are hidden in either case.
                        if(genreCategory != null){
                            categories.addAll(genreCategory);
                            adapter.notifyDataSetChanged();
                            listView.invalidateViews();
                        }
                        if(loadingProgress != null) loadingProgress.setVisibility(View.GONE);
						if(refreshLayout != null)refreshLayout.setRefreshing(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        if(loadingProgress != null) loadingProgress.setVisibility(View.GONE);
                        if(refreshLayout != null)refreshLayout.setRefreshing(false);
                    }
                });
    }

	@Override
	public void initViews(View view) {
		// Created only once, so the list survives the view being rebuilt. setupData then fetches
		// again and refills it.
		if(categories == null)categories = new ArrayList<Category>();
		listView = (ListView) view.findViewById(R.id.listview);
		loadingProgress = (ProgressBar) view.findViewById(R.id.loading);
		loadMoreProgress = (ProgressBar) view.findViewById(R.id.loadmore);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
		loadMoreProgress.setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_list;
	}

	@Override
	public void setupData() {
		// newInstance supplies an empty Bundle, so getInt falls back to 2 and type becomes 0.
		position = getArguments().getInt("position", 2);
        if(position == 2){
            type = 0;
        } else {
            type = 1;
        }
		// The list outlives view rebuilds and each fetch appends to it. Without this clear, a
		// second setup would list every category twice.
		categories.clear();
		adapter = new CategoryAdapter(categories, getHostContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(getHostContext(), CategoryDetailsActivity.class);
				// The tapped category and the type used for the fetch are handed to
				// CategoryDetailsActivity.
				intent.putExtra(AppConfig.categoryItemKey, (Parcelable) categories.get(i));
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
        loadCategories();
	}
	@Override
	public void unbindViews() {
		if (disposable != null){
			disposable.dispose();
		}
	}
}

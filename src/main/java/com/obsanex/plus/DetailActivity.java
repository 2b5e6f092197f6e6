package com.obsanex.plus;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.fragment.DetailFragment;
import com.obsanex.plus.fragment.MovieDetailFragment;

import java.util.ArrayList;

/**
 * A title's detail, from the extras every title tap sends: on a TV, DetailFragment under the bar of its
 * Overview, Seasons and See also tabs; on a phone, MovieDetailFragment.
 */
public class DetailActivity extends BaseActivity {

    /**
     * In order Overview, Seasons, See also; a tab's index in this list is its page in
     * DetailFragment.
     */
    private ArrayList<TextView> tabs = new ArrayList<>();
    private DetailFragment detailFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void initViews() {
        tabs.add((TextView) findViewById(R.id.tabOverview));
        tabs.add((TextView) findViewById(R.id.tabSeasons));
        tabs.add((TextView) findViewById(R.id.tabSeeAlso));
    }

    @Override
    public void setupData() {
        Fragment fragment;
        // By the device, not the TV-mode setting: that setting keeps MovieDetailFragment, with its TV sign-in.
        if (getResources().getBoolean(R.bool.isTV)) {
            detailFragment = DetailFragment.newInstance();
            fragment = detailFragment;
            // A movie has no seasons tab, so its See also page is the second one.
            if (getIntent().getIntExtra(AppConfig.movieTypeKey, 0) == 0) {
                // The Seasons tab is removed from the list, not just hidden, so See also moves to
                // index 1 and the listeners below match the pages.
                tabs.remove(1).setVisibility(View.GONE);
            }
            for (int i = 0; i < tabs.size(); i++) {
                // A copy for each pass, so each listener keeps its own page index.
                final int page = i;
                tabs.get(i).setOnClickListener(v -> detailFragment.setCurrentPage(page));
            }
            updateTabColors(0);
        } else {
            fragment = MovieDetailFragment.newInstance();
            findViewById(R.id.tabBar).setVisibility(View.GONE);
        }
        // The fragment gets the same extras, including the type read above.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * On a phone this is false too, since the bar holding the tabs is hidden.
     */
    public boolean isTabFocused() {
        for (TextView tab : tabs) {
            if (tab.isFocused()) {
                return true;
            }
        }
        return false;
    }

    public void focusOverviewTab() {
        tabs.get(0).requestFocus();
    }

    public void updateTabColors(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.white : R.color.grey));
        }
    }

    @Override
    public void onBackPressed() {
        // On a TV, back first walks the focus up the detail screen, then leaves it.
        if (detailFragment != null && detailFragment.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}

/*
 * Shows the film credits screen for one Cast passed in the intent under castKey. initViews reads
 * that Cast and binds the header views of the shared watchlist layout. setupData sets the title to
 * the cast's name, hides the sort and type controls, and embeds a CastCreditsFragment that
 * receives the same Cast in its arguments. Pressing back always finishes the activity.
 */
package com.obsanex.plus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.fragment.CastCreditsFragment;
import com.obsanex.plus.model.Cast;

public class CastDetailActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private ImageView sortButton;
    private View typeView;
    private CastCreditsFragment watchlistFragment;
    private Cast cast;

    public static String castKey = "cast";


    /**
     * The fragment reads the Cast under the same castKey, and gets null if the intent had none.
     * The transaction goes on the back stack, but onBackPressed finishes the activity instead of
     * popping it.
     */
    private void showWatchlistFragment() {
        watchlistFragment = CastCreditsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable(castKey, cast);
        watchlistFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.watchlist_container, watchlistFragment);
        ft.addToBackStack(null);
        ft.commit();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_watchlist;
    }

    @Override
    public void initViews() {
        // cast stays null when the intent has no such extra, and setupData then shows an empty
        // title.
        if (getIntent() != null) {
            cast = (Cast) getIntent().getParcelableExtra(castKey);
        }

        backButton = (ImageView) findViewById(R.id.imgBackWatchList);
        titleView = (TextView) findViewById(R.id.tvTitle);
        sortButton = (ImageView) findViewById(R.id.imgSort);
        typeView = findViewById(R.id.vType);
    }

    @Override
    public void setupData() {


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (cast != null && !TextUtils.isEmpty(cast.getName())) {
            titleView.setText(cast.getName());
        } else {
            titleView.setText("");
        }
        // No listeners are set on the sort and type controls here, so both are hidden and only the
        // back button and title remain in the header.
        sortButton.setVisibility(View.GONE);
        typeView.setVisibility(View.GONE);
        showWatchlistFragment();

    }

    /**
     * Finishes directly, so back does not first pop the fragment transaction from
     * showWatchlistFragment, which would leave the container empty.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void releaseViews() {
    }
}

package com.obsanex.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.ChoiceFragment;
import com.obsanex.plus.fragment.ChoiceLandFragment;
import com.obsanex.plus.fragment.CollectionGridFragment;
import com.obsanex.plus.fragment.DrawerFragment;
import com.obsanex.plus.fragment.MainFragment;
import com.obsanex.plus.fragment.UpcomingFragment;
import com.obsanex.plus.fragment.grid.MovieGridFragment;
import com.obsanex.plus.model.Category;

/**
 * Home: the side menu (DrawerFragment) and the content area that its entries switch.
 */
public class MainActivity extends BaseActivity implements HasDefaultViewModelProviderFactory {

    private DrawerLayout drawerLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.tvMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(SearchActivity.class);
            }
        });
    }

    @Override
    public void setupData() {
        // commitNow attaches the menu before it is opened below and before a calendar start
        // selects an entry.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer, DrawerFragment.newInstance())
                .commitNow();
        // Films tab by default. A calendar start replaces it right after.
        showHome(0);
        // The app opens on its menu.
        drawerLayout.openDrawer(GravityCompat.START, false);
        AppPreferences preferences = AppPreferences.getInstance(this);
        // The daily notice (AlarmReceiver) opens the app with "calendar".
        if (getIntent().getBooleanExtra("calendar", false)) {
            // This runs after showHome(0), so the calendar replaces the home content and closes
            // the menu just opened.
            onDrawerItemSelected(6);
        }
        // The house full-screen ad of the stored ad config, once per start.
        if (preferences.getBoolean(AppConfig.custom_fullads_enable)) {
            startActivity(new Intent(this, ShowIntertitialActivity.class)
                    .putExtra(AppConfig.customFullAdsPhotoKey, preferences.getString(AppConfig.customFullAdsPhotoKey))
                    .putExtra(AppConfig.customFullAdsLinkKey, preferences.getString(AppConfig.customFullAdsLinkKey))
                    .putExtra(AppConfig.customFullAdsGifKey, preferences.getBoolean(AppConfig.customFullAdsGifKey)));
        }
    }

    /**
     * The home lists' notice model reads the stored config, so it is made with the application.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return new ViewModelProvider.AndroidViewModelFactory(getApplication());
    }

    private void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /**
     * The home tabs on the films' (0) or the shows' (1) tab; in lite mode, the catalog server's grid of that type.
     */
    private void showHome(int tab) {
        // Read on every call, so a lite-mode change applies the next time a home entry is picked.
        boolean lite = AppPreferences.getInstance(this).getBoolean(AppConfig.lite_mode);
        Fragment home = lite ? MovieGridFragment.newInstance() : MainFragment.newInstance();
        // The grid reads "type" and the tabs read "tab", both with 0 for films and 1 for shows.
        // The value is put before the commit, so the fragment has it when it is created.
        home.getArguments().putInt(lite ? "type" : "tab", tab);
        showContent(home);
    }

    /**
     * The titles of one genre, on the genre screen.
     */
    private void openGenre(int id, String name, int type) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        startActivity(new Intent(this, CategoryDetailsActivity.class)
                .putExtra(AppConfig.categoryKey, category).putExtra("type", type));
    }

    /**
     * Sections with no genre of their own are the search results for their name.
     */
    private void openSearch(String query) {
        startActivity(new Intent(this, SearchDetailActivity.class).putExtra(AppConfig.searchKeyKey, query));
    }

    /**
     * The side menu's entries, by the index DrawerFragment sends.
     */
    public void onDrawerItemSelected(int index) {
        // Every entry closes the menu first, unknown indices included.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (index) {
            case 0:
                // TV devices get the wide-screen layout.
                showContent(AppUtils.isTvDevice(this) ? ChoiceLandFragment.newInstance() : ChoiceFragment.newInstance());
                break;
            case 1:
                // Menu index 1 is shows and 2 is films, the reverse of the tab numbers.
                showHome(1);
                break;
            case 2:
                showHome(0);
                break;
            case 3:
                open(HdReleaseActivity.class);
                break;
            case 4:
                openSearch("Hindi");
                break;
            case 5:
                // Animation (16) is left out of the genre lists for this entry.
                openGenre(16, "Anime", 1);
                break;
            case 6:
                // The calendar lists TV episodes, so its pages look their titles up as shows.
                Fragment upcoming = UpcomingFragment.newInstance();
                upcoming.getArguments().putInt(AppConfig.movieTypeKey, 1);
                showContent(upcoming);
                break;
            case 7:
                open(RecentActivity.class);
                break;
            case 8:
                // The Bundle set here replaces the fragment's arguments, so anything newInstance
                // put in them is dropped.
                CollectionGridFragment watchList = CollectionGridFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean(CollectionGridFragment.watchListKey, true);
                watchList.setArguments(args);
                showContent(watchList);
                break;
            case 9:
                open(CollectionActivity.class);
                break;
            case 10:
                open(SettingActivity.class);
                break;
            case 11:
                openSearch("Christmas");
                break;
            // An unknown index only closes the menu.
            default:
                break;
        }
    }
}

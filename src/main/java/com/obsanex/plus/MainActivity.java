package com.obsanex.plus;

import android.content.Intent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.fragment.DrawerFragment;
import com.obsanex.plus.fragment.UpcomingFragment;
import com.obsanex.plus.fragment.grid.MovieGridFragment;

/**
 * Home: the side menu (DrawerFragment) and the content area that its entries switch.
 */
public class MainActivity extends BaseActivity {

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
    }

    @Override
    public void setupData() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer, DrawerFragment.newInstance())
                .commitNow();
        // The app opens on its menu.
        drawerLayout.openDrawer(GravityCompat.START, false);
        AppPreferences preferences = AppPreferences.getInstance(this);
        // Lite mode: the catalog server's grid in place of the home tabs.
        if (preferences.getBoolean(AppConfig.lite_mode)) {
            showContent(MovieGridFragment.newInstance());
        }
        // The daily notice (AlarmReceiver) opens the app with "calendar".
        if (getIntent().getBooleanExtra("calendar", false)) {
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

    private void showContent(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
    }

    /**
     * The side menu's entries, by the index DrawerFragment sends.
     */
    public void onDrawerItemSelected(int index) {
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (index) {
            case 6:
                // The calendar lists TV episodes, so its pages look their titles up as shows.
                Fragment upcoming = UpcomingFragment.newInstance();
                upcoming.getArguments().putInt(AppConfig.movieTypeKey, 1);
                showContent(upcoming);
                break;
            case 7:
                open(RecentActivity.class);
                break;
            case 10:
                open(SettingActivity.class);
                break;
            default:
                break;
        }
    }
}

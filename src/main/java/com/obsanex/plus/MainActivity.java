package com.obsanex.plus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppUtils;
import com.obsanex.plus.fragment.ChoiceFragment;
import com.obsanex.plus.fragment.ChoiceLandFragment;
import com.obsanex.plus.fragment.CollectionGridFragment;
import com.obsanex.plus.fragment.DrawerFragment;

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
            case 0:
                showContent(AppUtils.isTvDevice(this) ? ChoiceLandFragment.newInstance() : ChoiceFragment.newInstance());
                break;
            case 8:
                CollectionGridFragment watchList = CollectionGridFragment.newInstance();
                Bundle args = new Bundle();
                args.putBoolean(CollectionGridFragment.watchListKey, true);
                watchList.setArguments(args);
                showContent(watchList);
                break;
            case 9:
                open(CollectionActivity.class);
                break;
            default:
                break;
        }
    }
}

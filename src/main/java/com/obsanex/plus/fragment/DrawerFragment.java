/*
 * Builds the navigation drawer: each menu row reports a fixed index to the main activity, and one
 * configurable row opens an external link. initViews looks up every row; setupData, which uses
 * them, then wires the clicks and sets visibility and content from stored preferences: the Hindi
 * row, the header image and a link row whose keys depend on whether the device is a TV. Small
 * helpers report focus and scroll the list so the activity can drive D-pad navigation in and out
 * of the drawer.
 */
package com.obsanex.plus.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsanex.plus.MainActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.common.AppUtils;

public class DrawerFragment extends BaseFragment {
    private View animeMenu, tvShowMenu, moviesMenu, collectionMenu, watchlistMenu, calendarMenu, hindiMenu, christmasMenu;
    private View hdReleaseMenu, choiceMenu, recentMenu;
    private View configMenu, settingsMenu;

    private ImageView leftMenuImage;
    private TextView configText;
    private TextView versionText;
    private ScrollView scrollContainer;

    private AppPreferences preferences;
    private String configUrl = "";

    public static DrawerFragment newInstance() {
        Bundle args = new Bundle();
        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Indices 0 to 11 follow the order of this if chain, not the layout; for example vRecent sends
     * 7. An id not listed reaches the activity as -1, and the call is skipped while the activity
     * is finishing.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = -1;

            if (v.getId() == R.id.vChoice) {
                index = 0;
            } else if (v.getId() == R.id.vTvshow) {
                index = 1;
            } else if (v.getId() == R.id.vMovies) {
                index = 2;
            } else if (v.getId() == R.id.vHdRelease) {
                index = 3;
            } else if (v.getId() == R.id.vHindi) {
                index = 4;
            } else if (v.getId() == R.id.vAnime) {
                index = 5;
            } else if (v.getId() == R.id.vCalendar) {
                index = 6;
            } else if (v.getId() == R.id.vRecent) {
                index = 7;
            } else if (v.getId() == R.id.vWatchlist) {
                index = 8;
            } else if (v.getId() == R.id.vCollection) {
                index = 9;
            } else if (v.getId() == R.id.vSetting) {
                index = 10;
            } else if (v.getId() == R.id.vChristmas) {
                index = 11;
            }

            if (getActivity() != null && !getActivity().isFinishing()) {
                ((MainActivity) getActivity()).onDrawerItemSelected(index);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_drawer;
    }

    @Override
    public void setupData() {
        settingsMenu.setOnClickListener(menuClickListener);
        // configUrl is read at click time, so the link assigned later in this method still
        // applies. Taps do nothing until a link starting with "http" is stored, and a link no
        // installed app can open is silently ignored.
        configMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(configUrl) && configUrl.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(configUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
        });


        watchlistMenu.setOnClickListener(menuClickListener);
        moviesMenu.setOnClickListener(menuClickListener);
        tvShowMenu.setOnClickListener(menuClickListener);
        recentMenu.setOnClickListener(menuClickListener);
        collectionMenu.setOnClickListener(menuClickListener);
        hdReleaseMenu.setOnClickListener(menuClickListener);
        christmasMenu.setOnClickListener(menuClickListener);
        animeMenu.setOnClickListener(menuClickListener);
        calendarMenu.setOnClickListener(menuClickListener);
        choiceMenu.setOnClickListener(menuClickListener);
        hindiMenu.setOnClickListener(menuClickListener);

        // Fetched here rather than in initViews because only this method reads preferences.
        preferences = AppPreferences.getInstance(getHostContext());
        // The stored flag shows the row outright; otherwise the stored offset decides.
        if (preferences.getBoolean(AppConfig.showHindiKey)) {
            hindiMenu.setVisibility(View.VISIBLE);
        } else {
            // otherwise shown only for a stored time zone offset of 330
            String timeZone = "time_zone_bi";
            // A missing value reads as 0, which hides the row.
            long offset = preferences.getLong(timeZone, 0L);
            if (offset == 330l) {
                hindiMenu.setVisibility(View.VISIBLE);
            } else {
                hindiMenu.setVisibility(View.GONE);
            }
        }

        // Only URLs starting with "http" are loaded; otherwise the image set by the layout stays.
        String url = preferences.getString(AppConfig.leftMenuImageKey);
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            delegate.load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(leftMenuImage);
        }

        // TV devices and other devices read separate text and link keys. The row is made visible
        // only when both values are non-empty; otherwise it keeps the visibility the layout gives
        // it and configUrl stays empty.
        if (AppUtils.isTvDevice(getHostContext())) {
            String text = preferences.getString(AppConfig.menuTvTextKey, "");
            String link = preferences.getString(AppConfig.menuTvLinkKey, "");

            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {
                configMenu.setVisibility(View.VISIBLE);
                configText.setText(text);
                configUrl = link;
            }
        } else {
            String text = preferences.getString(AppConfig.menuPhoneTextKey, "");
            String link = preferences.getString(AppConfig.menuPhoneLinkKey, "");

            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(link)) {
                configMenu.setVisibility(View.VISIBLE);
                configText.setText(text);
                configUrl = link;
            }
        }
    }

    /**
     * Unlike requestChoiceFocus, these two checks do not test for null, so they need initViews to
     * have run.
     */
    public boolean isChoiceFocused() {
        return choiceMenu.isFocused();
    }

    public boolean isSettingsFocused() {
        return settingsMenu.isFocused();
    }

    public void requestChoiceFocus() {
        if (choiceMenu != null) {
            choiceMenu.requestFocus();
        }
    }

    /**
     * Scrolls the drawer back to its top, for example before focus moves back to the first rows.
     */
    public void scrollToTop() {
        if (scrollContainer != null) {
            scrollContainer.smoothScrollTo(0, 0);
        }
    }

    /**
     * Must run before setupData, which dereferences every view found here without null checks.
     */
    @Override
    public void initViews(View view) {
        configMenu = view.findViewById(R.id.vMenuConfig);
        configText = (TextView) view.findViewById(R.id.tvMenuConfig);
        scrollContainer = (ScrollView) view.findViewById(R.id.scrollView);

        settingsMenu = view.findViewById(R.id.vSetting);
        animeMenu = view.findViewById(R.id.vAnime);
        watchlistMenu = view.findViewById(R.id.vWatchlist);
        moviesMenu = view.findViewById(R.id.vMovies);
        tvShowMenu = view.findViewById(R.id.vTvshow);
        recentMenu = view.findViewById(R.id.vRecent);
        collectionMenu = view.findViewById(R.id.vCollection);
        hdReleaseMenu = view.findViewById(R.id.vHdRelease);
        leftMenuImage = (ImageView) view.findViewById(R.id.imgLeftmenu);
        christmasMenu = view.findViewById(R.id.vChristmas);
        calendarMenu = view.findViewById(R.id.vCalendar);
        choiceMenu = view.findViewById(R.id.vChoice);
        hindiMenu = view.findViewById(R.id.vHindi);

        versionText = (TextView) view.findViewById(R.id.tvVersion);
    }

    /**
     * The drawer holds no subscriptions, so there is nothing to release.
     */
    @Override
    public void unbindViews() {

    }
}

package com.obsanex.plus.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obsanex.plus.FAQActivity;
import com.obsanex.plus.R;
import com.obsanex.plus.base.BaseFragment;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;

/**
 * The settings the screens read: each switch writes its key, the poster size its index, and the
 * about entry opens the FAQ.
 */
public class SettingsFragment extends BaseFragment {

    private final int[] switchIds = {R.id.swHidePoster, R.id.swHideTitle, R.id.swAdult, R.id.swHideSeason,
            R.id.swHideEpisode, R.id.swHideEpisodeThumb, R.id.swShowHindi, R.id.swLiteMode, R.id.swTvMode};
    private final String[] switchKeys = {AppConfig.hidePosterKey, AppConfig.hideTitleAndYearKey,
            AppConfig.adultEnableKey, AppConfig.hideSeasonKey, AppConfig.hideEpisodeKey,
            AppConfig.hideEpisodeThumbKey, AppConfig.showHindiKey, AppConfig.lite_mode, AppConfig.KEY_TV_MODE};
    private AppPreferences preferences;
    private TextView aboutText;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void initViews(View view) {
        preferences = AppPreferences.getInstance(getHostContext());
        for (int i = 0; i < switchIds.length; i++) {
            final String key = switchKeys[i];
            CompoundButton item = view.findViewById(switchIds[i]);
            item.setChecked(preferences.getBoolean(key));
            item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preferences.putBoolean(key, isChecked);
                }
            });
        }

        // The buttons are small, normal and large in that order: the screens read 0, 1 and 2.
        RadioGroup posterSize = view.findViewById(R.id.rgPosterSize);
        ((RadioButton) posterSize.getChildAt(preferences.getInt(AppConfig.mediaPosterSizeKey, 1))).setChecked(true);
        posterSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.putInt(AppConfig.mediaPosterSizeKey, group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        aboutText = view.findViewById(R.id.tvAbout);
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getHostContext(), FAQActivity.class));
            }
        });
    }

    public boolean isAboutTextFocused() {
        return aboutText != null && aboutText.isFocused();
    }
}

/*
 * Binds each settings control to AppPreferences as soon as the views exist: the switches, the
 * poster-size group, the player field, the link click-action chooser and the about entry. Each
 * control is set from the stored value first and only then given a listener that writes back on
 * every change, so there is no separate save step and showing a value never writes it.
 */
package com.obsanex.plus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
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

    /**
     * Paired by index with switchKeys: both arrays must keep the same length and order, or a
     * switch will read and write another switch's key.
     */
    private final int[] switchIds = {R.id.swHidePoster, R.id.swHideTitle, R.id.swAdult, R.id.swHideSeason,
            R.id.swHideEpisode, R.id.swHideEpisodeThumb, R.id.swShowHindi, R.id.swLiteMode, R.id.swTvMode,
            R.id.swTrailerBrowser};
    private final String[] switchKeys = {AppConfig.hidePosterKey, AppConfig.hideTitleAndYearKey,
            AppConfig.adultEnableKey, AppConfig.hideSeasonKey, AppConfig.hideEpisodeKey,
            AppConfig.hideEpisodeThumbKey, AppConfig.showHindiKey, AppConfig.lite_mode, AppConfig.KEY_TV_MODE,
            AppConfig.externalBrowserKey};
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
            // The key is captured in each pass of the loop, so each listener writes its own key.
            final String key = switchKeys[i];
            CompoundButton item = view.findViewById(switchIds[i]);
            // A key that was never written reads as false, so that switch starts off. The listener
            // is attached only after this, so setting the value here writes nothing back.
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
        // Stores the checked button's position among the group's children, not its view id,
        // because the readers use it as an index.
        posterSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                preferences.putInt(AppConfig.mediaPosterSizeKey, group.indexOfChild(group.findViewById(checkedId)));
            }
        });

        // The player app a link plays in (its package name); empty asks each time.
        EditText player = view.findViewById(R.id.edtPlayer);
        player.setText(preferences.getString(AppConfig.default_player));
        player.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves on every keystroke. The text is trimmed, so leading or trailing spaces
                // never form part of the stored name, and a field of only spaces is stored as
                // empty.
                preferences.putString(AppConfig.default_player, s.toString().trim());
            }
        });

        // What a tap on a link does: one of the long press's actions.
        final TextView clickAction = view.findViewById(R.id.tvClickAction);
        // actions and codes are parallel resource arrays: the dialog lists actions, and the code
        // at the same index is what gets stored.
        final String[] actions = getResources().getStringArray(R.array.link_actions);
        final int[] codes = getResources().getIntArray(R.array.link_action_codes);
        showClickAction(clickAction, actions, codes);
        clickAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getHostContext()).setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.putInt(AppConfig.action_default_click_link, codes[which]);
                        // The label is read back from storage right after saving, so the label and
                        // the preference always agree.
                        showClickAction(clickAction, actions, codes);
                    }
                }).show();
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

    private void showClickAction(TextView view, String[] actions, int[] codes) {
        // The stored code defaults to 0. The label is set from the entry whose code matches and is
        // left unchanged if none does: with codes {0, 3, 5} and a stored 3, actions[1] is shown.
        int code = preferences.getInt(AppConfig.action_default_click_link, 0);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                view.setText(getString(R.string.setting_click_action, actions[i]));
            }
        }
    }

    public boolean isAboutTextFocused() {
        // Returns false before initViews has run.
        return aboutText != null && aboutText.isFocused();
    }
}

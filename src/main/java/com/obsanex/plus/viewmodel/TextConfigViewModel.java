package com.obsanex.plus.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;
import com.obsanex.plus.model.TextConfig;

/**
 * The server's text notice over the home lists, as the app stores it: JSON under textConfigKey; none
 * stored gives null, which hides the notice.
 */
public class TextConfigViewModel extends AndroidViewModel {

    private MutableLiveData<TextConfig> textConfig;

    public TextConfigViewModel(Application application) {
        super(application);
    }

    public LiveData<TextConfig> getTextConfig() {
        // The notice is read once per ViewModel, so one stored later is not seen until a new
        // ViewModel is made. setValue requires the main thread.
        if (textConfig == null) {
            textConfig = new MutableLiveData<>();
            String json = AppPreferences.getInstance(getApplication()).getString(AppConfig.textConfigKey);
            // Gson returns null for a null string, and malformed JSON throws JsonSyntaxException
            // here.
            textConfig.setValue(new Gson().fromJson(json, TextConfig.class));
        }
        return textConfig;
    }
}

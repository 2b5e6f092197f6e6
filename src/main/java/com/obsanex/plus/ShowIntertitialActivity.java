/*
 * Shows a full-screen image ad; the image URL, the target link and a GIF flag arrive as intent
 * extras. initData records the current time in preferences and loads the image, animated when the
 * flag is set. It then wires three taps: the background and the close button finish, while the
 * image opens the link. Back also just finishes.
 */
package com.obsanex.plus;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.obsanex.plus.base.BaseActivity;
import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.common.AppPreferences;

public class ShowIntertitialActivity extends BaseActivity {

    private ImageView fullscreenImage, backgroundImage;
    private View closeButton;
    private String imageUrl, targetUrl;
    private boolean asGif;

    @Override
    public int getLayoutId() {
        return R.layout.activity_full_ads;
    }

    @Override
    public void initViews() {
        fullscreenImage = (ImageView) findViewById(R.id.imgFullscreen);
        backgroundImage = (ImageView) findViewById(R.id.imgBackground);

        closeButton = findViewById(R.id.imgBack);

        // A missing GIF flag defaults to false, and missing strings stay null; a null link makes
        // image taps do nothing.
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra(AppConfig.customFullAdsPhotoKey);
            targetUrl = getIntent().getStringExtra(AppConfig.customFullAdsLinkKey);
            asGif = getIntent().getBooleanExtra(AppConfig.customFullAdsGifKey, false);
        }
    }

    @Override
    public void initData() {
        // Stores the current time in milliseconds under this key each time the screen sets up its
        // data.
        AppPreferences.getInstance(getApplicationContext()).putLong("last_time_show_ads_beetv", System.currentTimeMillis());
        if (asGif) {
            ImageLoader.load(imageUrl).asGif().into(fullscreenImage);
        } else {
            ImageLoader.load(imageUrl).into(fullscreenImage);
        }

        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the image opens the target link in whatever app handles ACTION_VIEW. A
                // tap on the background or the close button just closes the screen.
                // Without a link, or an app to open it, the tap does nothing.
                if (targetUrl == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
    }

    @Override
    public void release() {
    }

    /**
     * Back closes the ad screen directly, with no other step.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}

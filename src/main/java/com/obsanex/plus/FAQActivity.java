/*
 * Displays a fixed FAQ page: the title is set in code, the body is HTML markup from a string
 * resource, and the back button closes the screen.
 */
package com.obsanex.plus;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.obsanex.plus.base.BaseActivity;

public class FAQActivity extends BaseActivity {

    private TextView titleView;

    private TextView contentView;

    private ImageView backButton;

    /**
     * Replaced by the string resource in initViews before it is ever rendered.
     */
    String htmlContent = "null";

    private MediaRouteButton mediaRouteButton;

    @Override
    public int getLayoutId() {
        return R.layout.actvity_faq;
    }

    @Override
    public void initViews() {
        mediaRouteButton = findViewById(R.id.media_route_button);
        backButton = findViewById(R.id.imgBack);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setText("FAQ");
        htmlContent = getString(R.string.faq_content);
        // Html.fromHtml turns the resource's markup into styled text for the TextView.
        contentView.setText(Html.fromHtml(htmlContent));
        // The shared layout's cast button has no use on this page, so it is hidden.
        mediaRouteButton.setVisibility(View.GONE);
    }

    @Override
    public void setupData() {

    }

    @Override
    public void releaseViews() {

    }
}

package com.obsanex.plus;

import com.obsanex.plus.base.BaseActivity;

// Placeholder until its issue writes this screen.
public class LinkActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_link;
    }

    @Override
    public void initViews() {
    }
}

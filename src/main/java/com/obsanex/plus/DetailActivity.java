package com.obsanex.plus;

import com.obsanex.plus.base.BaseActivity;

// Placeholder until its issue writes this screen.
public class DetailActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_detail;
    }

    @Override
    public void initViews() {
    }
}

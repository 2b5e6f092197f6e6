package com.obsanex.plus;

import com.obsanex.plus.base.BaseActivity;

// Placeholder until its issue writes this screen.
public class LoginTraktLand extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_trakt;
    }

    @Override
    public void initViews() {
    }
}

package com.obsanex.plus;

/**
 * Trakt sign-in on a TV: the same sign-in as on a phone, laid out for the wide screen.
 */
public class LoginTraktLand extends LoginTraktActivity {

    @Override
    public int getLayoutId() {
        // Only the layout differs; every sign-in step is inherited.
        return R.layout.activity_login_trakt_land;
    }
}

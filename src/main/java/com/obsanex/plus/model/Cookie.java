/*
 * Carries a cookie string together with the domain and user agent it belongs to, so it can be
 * attached to a Link and parcelled along with it. writeToParcel and the Parcel constructor share
 * one field order (cookie, domain, userAgent), which differs from the declaration order and is the
 * order that must be kept in step.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cookie implements Parcelable {

    private String userAgent;
    /**
     * Starts empty rather than null for instances built with the no-arg constructor; the Parcel
     * constructor overwrites it with whatever was written.
     */
    private String cookie = "";
    private String domain;

    public Cookie() {
    }

    public String getCookie() {
        return cookie;
    }

    public String getDomain() {
        return domain;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cookie);
        dest.writeString(this.domain);
        dest.writeString(this.userAgent);
    }

    protected Cookie(Parcel in) {
        this.cookie = in.readString();
        this.domain = in.readString();
        this.userAgent = in.readString();
    }

    public static final Parcelable.Creator<Cookie> CREATOR = new Parcelable.Creator<Cookie>() {
        @Override
        public Cookie createFromParcel(Parcel source) {
            return new Cookie(source);
        }

        @Override
        public Cookie[] newArray(int size) {
            return new Cookie[size];
        }
    };
}

/*
 * Describes one playable source found by a scraper: its URL, host label, quality, size text,
 * display colours, optional cookie and referer, plus the movie id and type it belongs to. Scrapers
 * fill it through the setters, toString builds the one-line label shown for it, and Parcelable
 * support passes it between components with its Cookie nested inside. Several string fields start
 * empty, so toString adds nothing for them when they are unset; host and quality have no default.
 */
package com.obsanex.plus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Link implements Parcelable {

    private String host;
    private String url;
    private String size = "";
    private String quality;
    private int colorCode = -1;
    private String source_label = "";
    private String thirdparty = "";
    private String videoType = "";
    private String audioCodec = "";
    private String infoTwo = "";
    private String sortData;
    private Cookie cookie;
    private int colorTwo = -1;
    private double realSize;
    private long mMovieId;
    private int mType;
    private String referer = "";

    public Link() {
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public int getColorCode() {
        return colorCode;
    }

    public int getColorTwo() {
        return colorTwo;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public String getHost() {
        return host;
    }

    public String getInfoTwo() {
        return infoTwo;
    }

    public String getQuality() {
        return quality;
    }

    public double getRealSize() {
        return realSize;
    }

    public String getReferer() {
        return referer;
    }

    public String getSize() {
        return size;
    }

    public String getSortData() {
        return sortData;
    }

    public String getSource_label() {
        return source_label;
    }

    public String getThirdparty() {
        return thirdparty;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoType() {
        return videoType;
    }

    public long getmMovieId() {
        return mMovieId;
    }

    public int getmType() {
        return mType;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setColorTwo(int colorTwo) {
        this.colorTwo = colorTwo;
    }

    public void setCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setInfoTwo(String infoTwo) {
        this.infoTwo = infoTwo;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setRealSize(double realSize) {
        this.realSize = realSize;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSortData(String sortData) {
        this.sortData = sortData;
    }

    public void setSource_label(String source_label) {
        this.source_label = source_label;
    }

    public void setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public void setmMovieId(long mMovieId) {
        this.mMovieId = mMovieId;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.host);
        dest.writeString(this.url);
        dest.writeString(this.size);
        dest.writeString(this.quality);
        dest.writeInt(this.colorCode);
        dest.writeString(this.source_label);
        dest.writeString(this.thirdparty);
        dest.writeString(this.videoType);
        dest.writeString(this.audioCodec);
        dest.writeString(this.infoTwo);
        dest.writeString(this.sortData);
        // writeParcelable records the Cookie's class before its fields, and writes a null marker
        // when no cookie is set, so the constructor's readParcelable returns null in that case; it
        // needs Cookie's class loader to find the class.
        dest.writeParcelable(this.cookie, flags);
        dest.writeInt(this.colorTwo);
        dest.writeDouble(this.realSize);
        dest.writeLong(this.mMovieId);
        dest.writeInt(this.mType);
        dest.writeString(this.referer);
    }

    protected Link(Parcel in) {
        this.host = in.readString();
        this.url = in.readString();
        this.size = in.readString();
        this.quality = in.readString();
        this.colorCode = in.readInt();
        this.source_label = in.readString();
        this.thirdparty = in.readString();
        this.videoType = in.readString();
        this.audioCodec = in.readString();
        this.infoTwo = in.readString();
        this.sortData = in.readString();
        this.cookie = in.readParcelable(Cookie.class.getClassLoader());
        this.colorTwo = in.readInt();
        this.realSize = in.readDouble();
        this.mMovieId = in.readLong();
        this.mType = in.readInt();
        this.referer = in.readString();
    }

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel source) {
            return new Link(source);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    /**
     * Builds the display label from the quality, the source label, the bracketed host, the video
     * type and audio codec run together, and the bracketed third-party tag if present. Example:
     * quality HQ, empty source label, host H, empty codec fields, a url ending in .mp4 and size
     * 1.2 GB gives "HQ  - [ H ] - Downloadable - 1.2 GB".
     */
    @Override
    public String toString() {

        String LOAD_SIZE = "";
        // The size part carries its own " - " separator so it can be appended directly, and it
        // stays empty when no size text is set.
        if (!TextUtils.isEmpty(size)) {
            LOAD_SIZE = " - " + (size);
        }

        String LOAD_RESULT;

        if (!TextUtils.isEmpty(thirdparty)) {
             LOAD_RESULT = quality + " " + source_label + " - " + "[ " + host + " ]" + videoType + audioCodec  + "["+thirdparty+"]";
        } else {
            LOAD_RESULT = quality+" "+source_label+" - " + "[ " + host + " ]" + videoType+audioCodec;
        }

        // The size is only shown when a url is set
        if (!TextUtils.isEmpty(url)) {
            // Only URLs that end exactly in .mp4 get the Downloadable marker; a query string after
            // the extension, or .MP4 in capitals, does not match.
            if (url.endsWith(".mp4")) {
                LOAD_RESULT = LOAD_RESULT + " - Downloadable" + LOAD_SIZE;
            } else {
                LOAD_RESULT = LOAD_RESULT + LOAD_SIZE;
            }
        }
        return LOAD_RESULT;
    }

}

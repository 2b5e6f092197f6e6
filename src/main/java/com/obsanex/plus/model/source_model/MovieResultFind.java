/*
 * Mutable holder for one search hit. PrimewireSearchTask fills urlDetail, urlDataRequest, site and
 * mType, and PrimewireVersionTask reads urlDataRequest.
 */
package com.obsanex.plus.model.source_model;

public class MovieResultFind {

    /**
     * PrimewireSearchTask never sets fullName, so it stays null for hits made there.
     */
    private String fullName;
    private int mType;
    private String site;
    private String urlDetail;
    private String urlDataRequest;
    /**
     * season and episode start at 0 and keep that value until a setter runs; PrimewireSearchTask
     * never calls either setter.
     */
    private int season = 0;
    private int episode = 0;

    public int getEpisode() {
        return episode;
    }

    public String getFullName() {
        return fullName;
    }

    public int getSeason() {
        return season;
    }

    public String getSite() {
        return site;
    }

    public String getUrlDataRequest() {
        return urlDataRequest;
    }

    public String getUrlDetail() {
        return urlDetail;
    }

    public int getmType() {
        return mType;
    }

    public void setEpisode(int episode) {
        this.episode = episode;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setUrlDataRequest(String urlDataRequest) {
        this.urlDataRequest = urlDataRequest;
    }

    public void setUrlDetail(String urlDetail) {
        this.urlDetail = urlDetail;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }
}

/*
 * Holds one address of a partner as Gson reads it: a title, street address, phone, position,
 * searchName and share link. Each setter stores its argument as given.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * lat and lon are plain doubles; 0.0 means no position.
 */
public class MasterPartnerAddress {
    @Expose
    private String title;
    @Expose
    private String address;
    /**
     * phone is a single String; this class does no splitting of several numbers.
     */
    @Expose
    private String phone;
    /**
     * Primitive doubles cannot be null, so a key absent from the JSON leaves the default 0.0
     * rather than failing the parse.
     */
    @Expose
    private double lat;
    @Expose
    private double lon;
    @Expose
    private String searchName;
    @Expose
    private String linkShare;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getLinkShare() {
        return linkShare;
    }

    public void setLinkShare(String linkShare) {
        this.linkShare = linkShare;
    }
}

/*
 * Describes one partner as parsed by Gson: name, address, free-text information, logo path, phone,
 * a separate searchName, a position in lat and lon, and a share link. The getters return the
 * stored values unchanged, and the setters replace them without checks.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * phone may hold several numbers separated by ';'.
 */
public class MasterPartner {
    @Expose
    private String name;
    @Expose
    private String address;
    @Expose
    private String information;
    @Expose
    private String logoPath;
    @Expose
    private String phone;
    /**
     * searchName is kept apart from name; nothing in this class derives one from the other.
     */
    @Expose
    private String searchName;
    /**
     * lat and lon are BigDecimal here, unlike the double pair in MasterPartnerAddress, so a
     * missing position stays null rather than 0.0 and must be checked before use.
     */
    @Expose
    private BigDecimal lat;
    @Expose
    private BigDecimal lon;
    @Expose
    private String linkShare;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public BigDecimal getLat() {
        return lat;
    }

    public void setLat(BigDecimal lat) {
        this.lat = lat;
    }

    public BigDecimal getLon() {
        return lon;
    }

    public void setLon(BigDecimal lon) {
        this.lon = lon;
    }

    public String getLinkShare() {
        return linkShare;
    }

    public void setLinkShare(String linkShare) {
        this.linkShare = linkShare;
    }
}

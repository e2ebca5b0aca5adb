/*
 * Describes one partner promotion as Gson reads it: title and text, banner and detail image paths,
 * a validity window, a website, the MasterPartner and MasterPartnerCategory it belongs to, and its
 * addresses. The id comes from BaseModel. SearchPartnerPromoActivity hands parsed pages of these
 * straight to PromoRecyclerAdapter.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * listAddress starts empty, since a promo built from push extras never sets it.
 */
public class PartnerPromo extends BaseModel {
    @Expose
    private String title;
    @Expose
    private String description;
    @Expose
    private String imageBannerPath;
    @Expose
    private String imageDetailPath;
    /**
     * startDate and endDate are mutable Dates, and the getters hand them out as stored.
     */
    @Expose
    private Date startDate;
    @Expose
    private Date endDate;
    @Expose
    private String website;
    /**
     * masterPartner and masterPartnerCategory are nested objects, and either is null when the JSON
     * lacks it, so code that reads a partner's name or logo through them must check first.
     */
    @Expose
    private MasterPartner masterPartner;
    @Expose
    private MasterPartnerCategory masterPartnerCategory;
    /**
     * setListAddress(null), or an explicit JSON null for the key, replaces the empty default with
     * null.
     */
    @Expose
    private List<PartnerPromoAddress> listAddress = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageBannerPath() {
        return imageBannerPath;
    }

    public void setImageBannerPath(String imageBannerPath) {
        this.imageBannerPath = imageBannerPath;
    }

    public String getImageDetailPath() {
        return imageDetailPath;
    }

    public void setImageDetailPath(String imageDetailPath) {
        this.imageDetailPath = imageDetailPath;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public MasterPartner getMasterPartner() {
        return masterPartner;
    }

    public void setMasterPartner(MasterPartner masterPartner) {
        this.masterPartner = masterPartner;
    }

    public MasterPartnerCategory getMasterPartnerCategory() {
        return masterPartnerCategory;
    }

    public void setMasterPartnerCategory(MasterPartnerCategory masterPartnerCategory) {
        this.masterPartnerCategory = masterPartnerCategory;
    }

    public List<PartnerPromoAddress> getListAddress() {
        return listAddress;
    }

    public void setListAddress(List<PartnerPromoAddress> listAddress) {
        this.listAddress = listAddress;
    }
}

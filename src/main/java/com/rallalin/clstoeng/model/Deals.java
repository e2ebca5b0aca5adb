/*
 * Holds one card-type promotion as Gson reads it: two image paths, a title and text, a validity
 * window from startDate to endDate, the MasterMemberCard it is for, and a contact phone and
 * website. Each field has a plain getter and setter with no checks, so any of them may be null
 * after parsing.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

/**
 * A promotion for one card type. phone may hold several numbers separated by ';'.
 */
public class Deals {
    @Expose
    private String imageBannerPath;
    @Expose
    private String imageDetailPath;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * startDate and endDate are java.util.Date, so their JSON form follows whatever date handling
     * the Gson instance in use applies.
     */
    @Expose
    private Date startDate;
    @Expose
    private Date endDate;
    /**
     * A nested JSON object parsed into a MasterMemberCard; it is null when the key is absent.
     */
    @Expose
    private MasterMemberCard cardType;
    @Expose
    private String phone;
    @Expose
    private String website;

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

    public Date getStartDate() {
        // Returns the stored Date itself, so a caller that changes it also changes this deal.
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

    public MasterMemberCard getCardType() {
        return cardType;
    }

    public void setCardType(MasterMemberCard cardType) {
        this.cardType = cardType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}

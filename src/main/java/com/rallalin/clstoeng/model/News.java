/*
 * Carries a news text and its start date, and formats that date for display through getTanggal.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.text.SimpleDateFormat;
import java.util.Date;

public class News {
    @Expose
    private String description;
    @Expose
    private Date startDate;

    /**
     * Formats in the device's default time zone, so a start date late in the day in UTC may show
     * as the next day in a zone ahead of UTC.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * startDate as yyyy.MM.dd.
     */
    public String getTanggal() {
        return dateFormat.format(startDate);
    }
}

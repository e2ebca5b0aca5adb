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
     * Not exposed, so Gson leaves it alone under expose-only settings. Gson builds this class
     * through its no-arg constructor, so this initializer still runs for parsed objects.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Formats startDate as yyyy.MM.dd. startDate must be set, since formatting a null Date throws.
     */
    public String getTanggal() {
        return dateFormat.format(startDate);
    }
}

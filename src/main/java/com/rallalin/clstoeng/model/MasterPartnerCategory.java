/*
 * Names a partner category and its logo path. The id comes from BaseModel, so categories compare
 * by that long with == rather than by name.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class MasterPartnerCategory extends BaseModel {
    @Expose
    private String name;
    @Expose
    private String logoPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}

/*
 * Carries a province name, read and written by Gson through the exposed field.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class Province {
    @Expose
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

/*
 * Holds the path of an advert image, read and written by Gson through its exposed field.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class Advert {
    @Expose
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}

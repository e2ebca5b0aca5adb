/*
 * Holds the path of an advert video, read and written by Gson through its exposed field.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class VideoAdvert {
    @Expose
    private String videoPath;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}

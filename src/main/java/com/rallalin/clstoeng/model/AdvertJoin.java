/*
 * Wraps either an Advert or a VideoAdvert in one type; each constructor fills only its own field
 * and leaves the other null.
 */
package com.rallalin.clstoeng.model;

public class AdvertJoin {

    private Advert advert;
    private VideoAdvert videoAdvert;

    /**
     * Callers tell the two kinds apart by checking which getter returns non-null.
     */
    public AdvertJoin(Advert advert) {
        this.advert = advert;
    }

    public AdvertJoin(VideoAdvert videoAdvert) {
        this.videoAdvert = videoAdvert;
    }

    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public VideoAdvert getVideoAdvert() {
        return videoAdvert;
    }

    public void setVideoAdvert(VideoAdvert videoAdvert) {
        this.videoAdvert = videoAdvert;
    }
}

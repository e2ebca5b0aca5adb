package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * Base of models that carry a numeric id. The id is a primitive long, so ids compare with ==.
 */
public abstract class BaseModel {
    @Expose
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * Result of a decision on an authorization request: status 1 approved, 2 rejected, the values
 * updateReqStatus sends.
 */
public class AuthorizationRequestStatus extends BaseModel {
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

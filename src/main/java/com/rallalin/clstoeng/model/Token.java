package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * OAuth2 password-grant response. The field keeps the server's underscore key.
 */
public class Token {
    @Expose
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}

/*
 * Pairs a store's description with the Merchant that owns it. Gson fills both exposed fields, and
 * Reference and AuthorizationRequest each hold one of these.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * A store of a merchant.
 */
public class Client {
    @Expose
    private Merchant merchant;
    @Expose
    private String description;

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

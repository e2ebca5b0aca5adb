package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * A merchant's request to use a card's points, waiting for the member's decision. The id is
 * what updateReqStatus takes as the request id.
 */
public class AuthorizationRequest extends BaseModel {
    @Expose
    private String docNum;
    @Expose
    private Merchant merchant;
    @Expose
    private Client store;
    @Expose
    private BigDecimal amount;
    @Expose
    private long point;

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public Client getStore() {
        return store;
    }

    public void setStore(Client store) {
        this.store = store;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }
}

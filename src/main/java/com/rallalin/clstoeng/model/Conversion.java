/*
 * A Gson-mapped set of a merchant's conversion figures, with an amount and a point count for
 * earning and another pair for redeeming. This class only stores the values; it does no arithmetic
 * on them.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

public class Conversion {
    @Expose
    private Merchant merchant;
    /**
     * Money values are BigDecimal so decimal amounts keep their exact digits through JSON, while
     * point counts are whole longs.
     */
    @Expose
    private BigDecimal earningAmount;
    @Expose
    private long earningPoint;
    @Expose
    private BigDecimal redeemAmount;
    @Expose
    private long redeemPoint;

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public BigDecimal getEarningAmount() {
        return earningAmount;
    }

    public void setEarningAmount(BigDecimal earningAmount) {
        this.earningAmount = earningAmount;
    }

    public long getEarningPoint() {
        return earningPoint;
    }

    public void setEarningPoint(long earningPoint) {
        this.earningPoint = earningPoint;
    }

    public BigDecimal getRedeemAmount() {
        return redeemAmount;
    }

    public void setRedeemAmount(BigDecimal redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public long getRedeemPoint() {
        return redeemPoint;
    }

    public void setRedeemPoint(long redeemPoint) {
        this.redeemPoint = redeemPoint;
    }
}

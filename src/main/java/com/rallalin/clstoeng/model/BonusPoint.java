/*
 * A Gson-mapped record of bonus points given to one member card. It holds a document number and
 * date, the merchant, a remark, and the points as a long. It has no logic of its own, and every
 * field carries @Expose, so all of them are serialized and deserialized together.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class BonusPoint {
    /**
     * Kept as a String, so any leading zeros in the number survive the JSON round trip.
     */
    @Expose
    private String docNum;
    @Expose
    private Date docDate;
    /**
     * Used the same way as the memberCard in ExpiredPoint and AdjustmentPointDetail, so all three
     * point documents point at a card in the same manner.
     */
    @Expose
    private MemberCard memberCard;
    @Expose
    private long point;
    @Expose
    private String remarks;
    @Expose
    private Merchant merchant;
    /**
     * prefix and digitDocNum travel alongside docNum. Nothing in this class combines them or
     * checks them against docNum.
     */
    @Expose
    private String prefix;
    @Expose
    private int digitDocNum;

    public String getDocNum() {
        return docNum;
    }

    public void setDocNum(String docNum) {
        this.docNum = docNum;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public int getDigitDocNum() {
        return digitDocNum;
    }

    public void setDigitDocNum(int digitDocNum) {
        this.digitDocNum = digitDocNum;
    }

}

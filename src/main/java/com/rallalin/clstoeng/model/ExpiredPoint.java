/*
 * A Gson-mapped document for points expiring on one member card. It holds the document number and
 * date, the points earned and redeemed, and the points expired. It also carries the prefix and
 * digitDocNum pair that BonusPoint has. Every field is @Expose and nothing here relates the three
 * point counts to one another.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ExpiredPoint {
    @Expose
    private String docNum;
    @Expose
    private Date docDate;
    /**
     * Points earned, redeemed and expired are three separate stored values. None is derived from
     * the others here, so a caller that needs them to agree must set all three.
     */
    @Expose
    private long pointEarn;
    @Expose
    private long pointRedeem;
    @Expose
    private long pointExpired;
    @Expose
    private MemberCard memberCard;
    /**
     * Stored next to docNum but never combined with it in this class.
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

    public long getPointEarn() {
        return pointEarn;
    }

    public void setPointEarn(long pointEarn) {
        this.pointEarn = pointEarn;
    }

    public long getPointRedeem() {
        return pointRedeem;
    }

    public void setPointRedeem(long pointRedeem) {
        this.pointRedeem = pointRedeem;
    }

    public long getPointExpired() {
        return pointExpired;
    }

    public void setPointExpired(long pointExpired) {
        this.pointExpired = pointExpired;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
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

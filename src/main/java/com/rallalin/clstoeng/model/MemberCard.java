/*
 * Holds one member card as Gson reads it: card number, status string, its MasterMemberCard type,
 * the point balance, a MemberGrade, the points due to expire with their date, and an expired date.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class MemberCard {
    @Expose
    private String cardNo;
    @Expose
    private String status;
    @Expose
    private MasterMemberCard cardType;
    /**
     * point and expiredPoint are primitive longs, so a missing key reads as 0 and cannot be told
     * apart from a real zero.
     */
    @Expose
    private long point;
    @Expose
    private MemberGrade grade;
    @Expose
    private long expiredPoint;
    @Expose
    private Date expiredPointDate;
    @Expose
    private Date expired;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MasterMemberCard getCardType() {
        return cardType;
    }

    public void setCardType(MasterMemberCard cardType) {
        this.cardType = cardType;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public MemberGrade getGrade() {
        return grade;
    }

    public void setGrade(MemberGrade grade) {
        this.grade = grade;
    }

    public long getExpiredPoint() {
        return expiredPoint;
    }

    public void setExpiredPoint(long expiredPoint) {
        this.expiredPoint = expiredPoint;
    }

    public Date getExpiredPointDate() {
        return expiredPointDate;
    }

    public void setExpiredPointDate(Date expiredPointDate) {
        this.expiredPointDate = expiredPointDate;
    }

    public Date getExpired() {
        // Returns the stored Date object itself, so changing it changes this card.
        return expired;
    }

    public void setExpired(Date expired) {
        this.expired = expired;
    }
}

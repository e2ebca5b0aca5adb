/*
 * A Gson-mapped line of a points adjustment: each detail records one member card and the points to
 * apply to it, its position through listIndex and lineNo, and a link back to the AdjustmentPoint
 * header it belongs to. Every field carries @Expose, so a Gson instance set to skip unannotated
 * fields still reads and writes all six.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class AdjustmentPointDetail {
    @Expose
    private long id;
    @Expose
    private int listIndex;
    @Expose
    private int lineNo;
    @Expose
    private MemberCard memberCard;
    @Expose
    private long point;
    /**
     * Back-reference to the owning header. Unlike PartnerPromoAddress.header, this one is exposed,
     * so Gson handles it along with the line.
     */
    @Expose
    private AdjustmentPoint header;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setListIndex(int listIndex) {
        this.listIndex = listIndex;
    }

    public int getLineNo() {
        return lineNo;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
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

    public AdjustmentPoint getHeader() {
        return header;
    }

    public void setHeader(AdjustmentPoint header) {
        this.header = header;
    }
}

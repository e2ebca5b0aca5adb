/*
 * A Gson-mapped entry in a member card's point history. It holds a date, points, amount, merchant
 * and a type string. Depending on the type, it may carry a link to an AdjustmentPoint (with a line
 * index), an ExpiredPoint or a BonusPoint. getTanggal turns docDate into display text using a
 * formatter kept per instance.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Transaction {
    /**
     * String values this class defines for type. Nothing here checks that type holds one of them.
     */
    public final static String TYPE_EARN = "EARN";
    public final static String TYPE_REDEEM = "REDEEM";
    public final static String TYPE_BONUS = "BONUS";
    public final static String TYPE_EXTRAPOINT = "EXTRAPOINT";
    public final static String TYPE_ADJUST = "ADJUST";
    public final static String TYPE_EXPIRED = "EXPIRED";

    @Expose
    private int id;

    @Expose
    private MemberCard memberCard;
    @Expose
    private Merchant merchant;
    /**
     * General document reference. adjRef, expPointRef and bonusRef below are specific links that
     * may be present alongside it.
     */
    @Expose
    private Reference ref;

    @Expose
    private Date docDate;
    @Expose
    private long point;
    @Expose
    private BigDecimal amount;
    @Expose
    private String type;

    @Expose
    private AdjustmentPoint adjRef;
    /**
     * Index of the line inside adjRef's list that this transaction comes from; it only has meaning
     * when adjRef is set.
     */
    @Expose
    private int adjRef_listIndex;
    @Expose
    private ExpiredPoint expPointRef;
    @Expose
    private BonusPoint bonusRef;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public Reference getRef() {
        return ref;
    }

    public void setRef(Reference ref) {
        this.ref = ref;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public long getPoint() {
        return point;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Formats docDate as four-digit year, two-digit month and two-digit day separated by dots.
     * docDate must be set first, because the formatter is given a null date otherwise.
     */
    public String getTanggal (){
        return dateFormat.format(docDate);
    }

    public AdjustmentPoint getAdjRef() {
        return adjRef;
    }

    public void setAdjRef(AdjustmentPoint adjRef) {
        this.adjRef = adjRef;
    }

    public int getAdjRef_listIndex() {
        return adjRef_listIndex;
    }

    public void setAdjRef_listIndex(int adjRef_listIndex) {
        this.adjRef_listIndex = adjRef_listIndex;
    }

    public ExpiredPoint getExpPointRef() {
        return expPointRef;
    }

    public void setExpPointRef(ExpiredPoint expPointRef) {
        this.expPointRef = expPointRef;
    }

    public BonusPoint getBonusRef() {
        return bonusRef;
    }

    public void setBonusRef(BonusPoint bonusRef) {
        this.bonusRef = bonusRef;
    }
}

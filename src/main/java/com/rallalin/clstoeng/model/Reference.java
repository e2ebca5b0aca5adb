/*
 * Holds the header of one sale as Gson reads it: document number and date, a type string, the
 * store as a Client, the Merchant, the MemberCard used, its RefLine list, and the totals.
 * totalQuantity and totalAmount are stored as received and are not recomputed from lines, so code
 * that changes lines must set them too.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Header of a sale (Transaction.ref). lines starts empty so the line adapter never gets null.
 */
public class Reference {
    @Expose
    private String docNum;
    @Expose
    private Date docDate;
    @Expose
    private String type;
    @Expose
    private Client client;
    @Expose
    private Merchant merchant;
    @Expose
    private MemberCard memberCard;
    /**
     * An explicit JSON null, or setLines(null), replaces the empty list with null.
     */
    @Expose
    private List<RefLine> lines = new ArrayList<>();
    /**
     * totalQuantity is a primitive int, so a missing key reads as 0, while totalAmount is a
     * BigDecimal and reads as null.
     */
    @Expose
    private int totalQuantity;
    @Expose
    private BigDecimal totalAmount;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    public List<RefLine> getLines() {
        return lines;
    }

    public void setLines(List<RefLine> lines) {
        this.lines = lines;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(int totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }
}

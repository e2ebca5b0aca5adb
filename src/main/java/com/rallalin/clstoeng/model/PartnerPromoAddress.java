/*
 * A Gson-mapped line linking a partner promotion to one partner address. listIndex and lineNo give
 * its position, and header points back to the owning PartnerPromo.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class PartnerPromoAddress {

    @Expose
    private long id;
    @Expose
    private int listIndex;
    @Expose
    private int lineNo;
    @Expose
    private MasterPartnerAddress address;
    private PartnerPromo header;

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

    public PartnerPromo getHeader() {
        return header;
    }

    public void setHeader(PartnerPromo header) {
        this.header = header;
    }

    public MasterPartnerAddress getAddress() {
        return address;
    }

    public void setAddress(MasterPartnerAddress address) {
        this.address = address;
    }
}

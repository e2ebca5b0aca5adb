/*
 * Gson data holder for a document number, its merchant and remarks; all three fields carry
 * @Expose, so a Gson set to honour that annotation reads and writes each of them.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class AdjustmentPoint {
    @Expose
    private String docNum;
    @Expose
    private Merchant merchant;
    @Expose
    private String remarks;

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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}

/*
 * Holds a count of vouchers and their total amount as Gson reads it. Both are primitives, so
 * missing keys read as 0 and 0.0.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class SummaryVoucher {
    @Expose
    private int quantity;
    @Expose
    private double amount;

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}

/*
 * Holds one sold item of a Reference as Gson reads it: item code and description, quantity, unit
 * price, line amount, and the tax and discount applied. Nothing here computes amount from price
 * and quantity; each value is stored exactly as received.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;

/**
 * One line of a Reference. tax and discount start at zero so a line without them compares
 * cleanly.
 */
public class RefLine {
    @Expose
    private String itemCode;
    @Expose
    private String itemDescription;
    @Expose
    private int quantity;
    /**
     * price and amount have no default, so they are null when the JSON omits them, unlike tax and
     * discount.
     */
    @Expose
    private BigDecimal price;
    @Expose
    private BigDecimal amount;
    /**
     * An explicit JSON null still replaces this zero with null, as setTax(null) would.
     */
    @Expose
    private BigDecimal tax = BigDecimal.ZERO;
    @Expose
    private BigDecimal discount = BigDecimal.ZERO;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }
}

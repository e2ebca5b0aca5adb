package com.rallalin.clstoeng.history;

import com.rallalin.clstoeng.model.Transaction;

/**
 * Transaction row wrapping one Transaction; it is rendered with the history card layout.
 */
public class TransactionItem extends ListItem {
    private Transaction transaction;

    public TransactionItem(Transaction transaction) {
        this.transaction = transaction;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public int getType() {
        return TYPE_TRANSACTION;
    }
}

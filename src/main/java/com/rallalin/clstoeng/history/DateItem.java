/*
 * A date header row in the history list; getType reports TYPE_HEADER so the adapter uses the date
 * card layout.
 */
package com.rallalin.clstoeng.history;

public class DateItem extends ListItem {

    private String tanggal;

    public String getTanggal() {
        return tanggal;
    }

    public DateItem(String tanggal) {
        this.tanggal = tanggal;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

}

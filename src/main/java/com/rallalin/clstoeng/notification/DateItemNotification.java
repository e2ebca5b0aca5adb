/*
 * Date header entry for the notification list: holds the date text shown above a group and reports
 * TYPE_DATE to the adapter.
 */
package com.rallalin.clstoeng.notification;

public class DateItemNotification extends ListItemNotification {
    private String tanggal;

    public String getTanggal() {
        return tanggal;
    }

    public DateItemNotification(String tanggal){
        this.tanggal = tanggal;
    }

    @Override
    public int getType() {
        return TYPE_DATE;
    }
}

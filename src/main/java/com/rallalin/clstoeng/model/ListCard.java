/*
 * Base for entries in a card list; getType returns one of the two int codes below so a list can
 * choose a layout per entry.
 */
package com.rallalin.clstoeng.model;

public abstract class ListCard {

    public final static int CARD_TOMA = 0;
    public final static int CARD_ZOJIRUSHI = 1;

    public abstract int getType();
}

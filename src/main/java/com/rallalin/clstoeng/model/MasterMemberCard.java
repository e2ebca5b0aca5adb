/*
 * Gson-mapped card type, holding a name, a default-card flag and a logo path, plus the constants
 * that name the two known card types.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

public class MasterMemberCard extends BaseModel {
    /**
     * CardItem.getType compares cardName with these strings using exact equals, so changing their
     * text or letter case changes which layout a card gets. The _id values are not used by
     * anything in this class.
     */
    public final static String CARD_1 = "TOENG MARKET";
    public final static int CARD_1_id = 1;
    public final static String CARD_2 = "Zojirushi";
    public final static int CARD_2_id = 2;

    @Expose
    private String cardName;
    @Expose
    private boolean defaultCard;
    @Expose
    private String logoPath;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public void setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }
}

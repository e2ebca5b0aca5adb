/*
 * A ListCard entry that joins a member card with its member and, optionally, a voucher summary and
 * a conversion. getType picks the card layout from the card type name.
 */
package com.rallalin.clstoeng.model;

public class CardItem extends ListCard {

    private MemberCard memberCard;
    private Member member;
    private SummaryVoucher summaryVoucher;
    private Conversion conversion;

    public CardItem(MemberCard memberCard, Member member, SummaryVoucher summaryVoucher, Conversion conversion) {
        this.memberCard = memberCard;
        this.member = member;
        this.summaryVoucher = summaryVoucher;
        this.conversion = conversion;
    }

    /**
     * This constructor leaves summaryVoucher and conversion null. Only conversion can be set
     * afterwards.
     */
    public CardItem(MemberCard memberCard, Member member) {
        this.memberCard = memberCard;
        this.member = member;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public Member getMember() {
        return member;
    }

    public SummaryVoucher getSummaryVoucher() {
        return summaryVoucher;
    }

    public Conversion getConversion() {
        return conversion;
    }

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }

    /**
     * Compares the card type name, case-sensitively, against MasterMemberCard.CARD_1 and CARD_2.
     * "Zojirushi" gives CARD_ZOJIRUSHI, and "TOENG MARKET" or any other name gives the default
     * CARD_TOMA. memberCard must be non-null, or the chained call fails.
     */
    @Override
    public int getType() {
        int type=CARD_TOMA;
        if(getMemberCard().getCardType().getCardName().equals(MasterMemberCard.CARD_1)){
            type = CARD_TOMA;
        }
        if(getMemberCard().getCardType().getCardName().equals(MasterMemberCard.CARD_2)){
            type = CARD_ZOJIRUSHI;
        }
        return type;
    }
}

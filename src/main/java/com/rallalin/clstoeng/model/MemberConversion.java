/*
 * Pairs a Member with a Conversion. It has no serialization annotations and no logic, and both
 * values can be replaced through the setters.
 */
package com.rallalin.clstoeng.model;

public class MemberConversion {

    private Member member;
    private Conversion conversion;

    public MemberConversion(Member member, Conversion conversion) {
        this.member = member;
        this.conversion = conversion;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Conversion getConversion() {
        return conversion;
    }

    public void setConversion(Conversion conversion) {
        this.conversion = conversion;
    }

}

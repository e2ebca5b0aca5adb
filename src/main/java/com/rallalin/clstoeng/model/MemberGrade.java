package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

/**
 * Grade of a member card, as returned by MemberCard.getGrade().
 */
public class MemberGrade {
    @Expose
    private String grade;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}

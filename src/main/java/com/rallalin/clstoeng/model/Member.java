package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * listCard starts empty so callers can take its size without a null check.
 */
public class Member extends BaseModel {
    @Expose
    private String email;
    @Expose
    private String fullName;
    @Expose
    private String status;
    @Expose
    private List<MemberCard> listCard = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<MemberCard> getListCard() {
        return listCard;
    }

    public void setListCard(List<MemberCard> listCard) {
        this.listCard = listCard;
    }
}

/*
 * Models a member's profile as Gson reads and writes it: identity and contact fields, a status
 * string, the list of MemberCard entries, and the id from BaseModel. The getters cover email,
 * fullName, status and listCard, while phone through postal and password can be set but have no
 * getter in this class.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Date;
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
    /**
     * setListCard replaces this list, and passing null undoes the empty default, so a caller
     * reading its size would need its own null check. An explicit JSON null for the key has the
     * same effect.
     */
    @Expose
    private List<MemberCard> listCard = new ArrayList<>();
    @Expose
    private String phone;
    /**
     * birthday is a java.util.Date, so its JSON form follows the date handling of the Gson
     * instance in use.
     */
    @Expose
    private Date birthday;
    @Expose
    private String gender;
    @Expose
    private String idCard;
    @Expose
    private String address;
    @Expose
    private String country;
    @Expose
    private String state;
    @Expose
    private String city;
    @Expose
    private String postal;
    /**
     * Sent only when the member is created; the server never returns it.
     */
    @Expose
    private String password;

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

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

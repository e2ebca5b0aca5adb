/*
 * A Gson-mapped voucher with its code, amount, lifecycle times, status string, where it was bought
 * and where it was used, and the member and card it belongs to. It also defines constants for
 * status strings, for int query codes, and for the type codes that getType returns. getType
 * combines the three scope flags into one code, and name and thumbail are local display fields
 * left out of the JSON.
 */
package com.rallalin.clstoeng.model;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class Voucher {

    /**
     * Status strings compared against status. Note that the constant names differ from the stored
     * text: VOUCHER_NOTUSED is "NEW" and VOUCHER_CANCEL is "CANCELED", so compare using the
     * constants, not by guessing the text.
     */
    public final static String VOUCHER_NOTUSED = "NEW";
    public final static String VOUCHER_USED = "USED";
    public final static String VOUCHER_TRANSFERED = "TRANSFERED";
    public final static String VOUCHER_EXPIRED = "EXPIRED";
    public final static String VOUCHER_CANCEL = "CANCELED";

    /**
     * Codes returned by getType. -1 is returned when no flag is set.
     */
    public final static int TOMA_ONLY = 0;
    public final static int ZOJIRUSHI_ONLY = 1;
    public final static int TOMA_ZOJIRUSHI = 2;
    public final static int VENDOR = 3;
    /**
     * Int codes for filtering by status, with -1 meaning all statuses. Nothing in this class maps
     * them to the status strings above.
     */
    public final static int VOUCHER_GETBYSTATUS_NOTUSED = 0;
    public final static int VOUCHER_GETBYSTATUS_USED = 1;
    public final static int VOUCHER_GETBYSTATUS_TRANSFERED = 2;
    public final static int VOUCHER_GETBYSTATUS_EXPIRED = 3;
    public final static int VOUCHER_GETBYSTATUS_CANCELED = 4;
    public final static int VOUCHER_GETBYSTATUS_ALL = -1;

    @Expose
    private long id;
    @Expose
    private String code;
    /**
     * The amount is a double, unlike the BigDecimal amounts in Transaction and Conversion, so
     * decimal values may not be exact.
     */
    @Expose
    private double amount;
    @Expose
    private Date createTime;
    @Expose
    private Date applyTime;
    @Expose
    private Date activeUntil;
    @Expose
    private String status;
    /**
     * orderNo_buy and store_buy record where the voucher was bought; orderNo_use and store_use
     * record where it was used.
     */
    @Expose
    private String orderNo_buy;
    @Expose
    private Client store_buy;
    @Expose
    private String orderNo_use;
    @Expose
    private Client store_use;
    @Expose
    private Member member;
    @Expose
    private Merchant merchant;
    /**
     * Scope flags read by getType. Gson matches them by field name, including the "is" prefix,
     * while the accessors drop it, as in setToma.
     */
    @Expose
    private boolean isToma;
    @Expose
    private boolean isZojirushi;
    @Expose
    private boolean isVendor;
    @Expose
    private MemberCard memberCard;
    @Expose
    private int qty;
    @Expose
    private Date docDate;

    private String name;
    private int thumbail;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public Date getActiveUntil() {
        return activeUntil;
    }

    public void setActiveUntil(Date activeUntil) {
        this.activeUntil = activeUntil;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderNo_buy() {
        return orderNo_buy;
    }

    public void setOrderNo_buy(String orderNo_buy) {
        this.orderNo_buy = orderNo_buy;
    }

    public Client getStore_buy() {
        return store_buy;
    }

    public void setStore_buy(Client store_buy) {
        this.store_buy = store_buy;
    }

    public String getOrderNo_use() {
        return orderNo_use;
    }

    public void setOrderNo_use(String orderNo_use) {
        this.orderNo_use = orderNo_use;
    }

    public Client getStore_use() {
        return store_use;
    }

    public void setStore_use(Client store_use) {
        this.store_use = store_use;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getThumbail() {
        return thumbail;
    }

    public void setThumbail(int thumbail) {
        this.thumbail = thumbail;
    }

    public boolean isToma() {
        return isToma;
    }

    public void setToma(boolean toma) {
        isToma = toma;
    }

    public boolean isZojirushi() {
        return isZojirushi;
    }

    public void setZojirushi(boolean zojirushi) {
        isZojirushi = zojirushi;
    }

    public boolean isVendor() {
        return isVendor;
    }

    public void setVendor(boolean vendor) {
        isVendor = vendor;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public MemberCard getMemberCard() {
        return memberCard;
    }

    public void setMemberCard(MemberCard memberCard) {
        this.memberCard = memberCard;
    }

    /**
     * Checks the flags in order: both isToma and isZojirushi give TOMA_ZOJIRUSHI (2), then isToma
     * alone gives 0, then isZojirushi gives 1, and only then isVendor gives 3. For example,
     * isZojirushi and isVendor both true returns 1, because the vendor flag only counts when the
     * other two are false. No flags gives -1.
     */
    public int getType(){
        int type=-1;
        if(isToma && isZojirushi){
            type = TOMA_ZOJIRUSHI;
        }else if(isToma){
            type = TOMA_ONLY;
        }else if(isZojirushi){
            type = ZOJIRUSHI_ONLY;
        }else if(isVendor){
            type = VENDOR;
        }
        return type;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }
}

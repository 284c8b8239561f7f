/*
 * Holds one refined-tea product record as a serializable bean: identifiers, name, source and
 * status codes, amount and spec, QR and bar codes, sale and ex-factory prices, stock, units, three
 * material-brief lists and create, commit and reject timestamps. Every field has a plain getter
 * and setter with no validation, and toString prints all of them. SaleProduct's constructor reads
 * the id, name, bar code, stock, prices and product type from this bean.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class RefineTeaProduct implements Serializable {

    private Long refineTeaId;
    private Long accountId;
    /**
     * Starts as an empty string rather than null, as do qrCode and barCode, so a fresh instance
     * prints refineTeaName='' in toString instead of 'null'.
     */
    private String refineTeaName = "";
    /**
     * No setter checks the range of the Byte codes: source and status default to 1 and productType
     * to 4, and any value passed in is stored unchanged.
     */
    private Byte source = 1;
    private Long purchaseOrderId;
    private Long refineProcessId;
    private Integer amount = 0;
    private Integer spec = 0;
    private String qrCode = "";
    private String barCode = "";
    /**
     * Both prices start as BigDecimal zero with scale 0, so toString shows salePrice=0 until a
     * value is set. After that, the assigned value keeps its own scale, so 12.50 stays 12.50.
     */
    private BigDecimal salePrice = BigDecimal.valueOf(0);
    /**
     * remark, specUnit and typeUnit have no default and stay null until set. In that case toString
     * prints remark='null', with the word inside the quotes.
     */
    private String remark;
    /**
     * The three material-brief lists start empty rather than null, so a caller can add to them
     * without a null check. The setters store the caller's list reference itself, so later changes
     * to that list show through here.
     */
    private List<MaterialBrief> freshLeafMaterialBrief = new ArrayList<>();
    private List<MaterialBrief> initialTeaMaterialBrief = new ArrayList<>();
    private List<MaterialBrief> selectTeaMaterialBrief = new ArrayList<>();
    private BigDecimal exFactoryPrice = BigDecimal.valueOf(0);
    /**
     * Stock is an Integer that defaults to 0. SaleProduct passes it to BigDecimal.valueOf, which
     * unboxes it, so a stock set to null makes that conversion throw NullPointerException. For
     * example, a stock of 25 becomes BigDecimal 25.
     */
    private Integer stock = 0;
    private Byte status = 1;
    private Byte productType = 4;
    private String specUnit;
    private String typeUnit;
    /**
     * The three timestamps stay null until a setter assigns them, because nothing in this class
     * fills them.
     */
    private Timestamp createTime;
    private Timestamp commitTime;
    private Timestamp rejectTime;
    private Long createBy;

    public Long getRefineTeaId() {
        return refineTeaId;
    }

    public void setRefineTeaId(Long refineTeaId) {
        this.refineTeaId = refineTeaId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getRefineTeaName() {
        return refineTeaName;
    }

    public void setRefineTeaName(String refineTeaName) {
        this.refineTeaName = refineTeaName;
    }

    public Byte getSource() {
        return source;
    }

    public void setSource(Byte source) {
        this.source = source;
    }

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public void setPurchaseOrderId(Long purchaseOrderId) {
        this.purchaseOrderId = purchaseOrderId;
    }

    public Long getRefineProcessId() {
        return refineProcessId;
    }

    public void setRefineProcessId(Long refineProcessId) {
        this.refineProcessId = refineProcessId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getSpec() {
        return spec;
    }

    public void setSpec(Integer spec) {
        this.spec = spec;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<MaterialBrief> getFreshLeafMaterialBrief() {
        return freshLeafMaterialBrief;
    }

    public void setFreshLeafMaterialBrief(List<MaterialBrief> freshLeafMaterialBrief) {
        this.freshLeafMaterialBrief = freshLeafMaterialBrief;
    }

    public List<MaterialBrief> getInitialTeaMaterialBrief() {
        return initialTeaMaterialBrief;
    }

    public void setInitialTeaMaterialBrief(List<MaterialBrief> initialTeaMaterialBrief) {
        this.initialTeaMaterialBrief = initialTeaMaterialBrief;
    }

    public List<MaterialBrief> getSelectTeaMaterialBrief() {
        return selectTeaMaterialBrief;
    }

    public void setSelectTeaMaterialBrief(List<MaterialBrief> selectTeaMaterialBrief) {
        this.selectTeaMaterialBrief = selectTeaMaterialBrief;
    }

    public BigDecimal getExFactoryPrice() {
        return exFactoryPrice;
    }

    public void setExFactoryPrice(BigDecimal exFactoryPrice) {
        this.exFactoryPrice = exFactoryPrice;
    }

    public Integer getStock() {
        return stock;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Byte getProductType() {
        return productType;
    }

    public void setProductType(Byte productType) {
        this.productType = productType;
    }

    public String getSpecUnit() {
        return specUnit;
    }

    public void setSpecUnit(String specUnit) {
        this.specUnit = specUnit;
    }

    public String getTypeUnit() {
        return typeUnit;
    }

    public void setTypeUnit(String typeUnit) {
        this.typeUnit = typeUnit;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(Timestamp commitTime) {
        this.commitTime = commitTime;
    }

    public Timestamp getRejectTime() {
        return rejectTime;
    }

    public void setRejectTime(Timestamp rejectTime) {
        this.rejectTime = rejectTime;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation in field order. Each list prints in the list's own
        // bracketed form, for example [] when empty, and each element's text comes from
        // MaterialBrief's toString.
        return "RefineTeaProduct{" +
                "refineTeaId=" + refineTeaId +
                ", accountId=" + accountId +
                ", refineTeaName='" + refineTeaName + '\'' +
                ", source=" + source +
                ", purchaseOrderId=" + purchaseOrderId +
                ", refineProcessId=" + refineProcessId +
                ", amount=" + amount +
                ", spec=" + spec +
                ", qrCode='" + qrCode + '\'' +
                ", barCode='" + barCode + '\'' +
                ", salePrice=" + salePrice +
                ", remark='" + remark + '\'' +
                ", freshLeafMaterialBrief=" + freshLeafMaterialBrief +
                ", initialTeaMaterialBrief=" + initialTeaMaterialBrief +
                ", selectTeaMaterialBrief=" + selectTeaMaterialBrief +
                ", exFactoryPrice=" + exFactoryPrice +
                ", stock=" + stock +
                ", status=" + status +
                ", productType=" + productType +
                ", specUnit='" + specUnit + '\'' +
                ", typeUnit='" + typeUnit + '\'' +
                ", createTime=" + createTime +
                ", commitTime=" + commitTime +
                ", rejectTime=" + rejectTime +
                ", createBy=" + createBy +
                '}';
    }
}

/*
 * Serializable record for a tea product with its name, source, bar code, quantity, stock and
 * prices, its initial-processing cost, date and details, and two lists of fresh-leaf materials.
 * Defaults follow FreshLeaf except that the product type is 2: amount is zero, source and status
 * are 1, both material lists start empty and the other references start null. The id, bar code,
 * purchase order id, stock and product type have no setters.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class InitialTea implements Serializable {
    private Long initialTeaId;
    private Long accountId;
    private String initialTeaName;
    private Byte source = 1;
    private Long purchaseOrderId;
    private String barCode;
    /**
     * Zero rather than null, so getAmount returns zero on a new instance unless setAmount is given
     * null.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    /**
     * Has no default and no setter, so getStock returns null unless the field is written directly.
     */
    private BigDecimal stock;
    private BigDecimal exFactoryPrice;
    private BigDecimal salePrice;
    private BigDecimal initialProcessCost;
    private Timestamp initialProcessDate;
    private String initialProcessInfo;
    /**
     * Both lists start empty and their getters return the lists themselves, so callers can add in
     * place. The setters replace the whole list, and passing null makes the matching getter return
     * null.
     */
    private List<FreshLeafMaterial> freshLeafMaterial = new ArrayList<>();
    /**
     * Holds MaterialBrief entries beside the full FreshLeafMaterial list; nothing here keeps the
     * two lists in step.
     */
    private List<MaterialBrief> freshLeafMaterialBrief = new ArrayList<>();
    /**
     * Defaults to 2 with no setter, unlike FreshLeaf's 1 and PackageTeaProduct's 15.
     */
    private Byte productType = 2;
    private Byte status = 1;
    private Timestamp commitTime;

    public Long getInitialTeaId() {
        return initialTeaId;
    }

    public String getInitialTeaName() {
        return initialTeaName;
    }

    public void setInitialTeaName(String initialTeaName) {
        this.initialTeaName = initialTeaName;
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

    public String getBarCode() {
        return barCode;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public BigDecimal getExFactoryPrice() {
        return exFactoryPrice;
    }

    public void setExFactoryPrice(BigDecimal exFactoryPrice) {
        this.exFactoryPrice = exFactoryPrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getInitialProcessCost() {
        return initialProcessCost;
    }

    public void setInitialProcessCost(BigDecimal initialProcessCost) {
        this.initialProcessCost = initialProcessCost;
    }

    public Timestamp getInitialProcessDate() {
        return initialProcessDate;
    }

    public void setInitialProcessDate(Timestamp initialProcessDate) {
        this.initialProcessDate = initialProcessDate;
    }

    public String getInitialProcessInfo() {
        return initialProcessInfo;
    }

    public void setInitialProcessInfo(String initialProcessInfo) {
        this.initialProcessInfo = initialProcessInfo;
    }

    public List<FreshLeafMaterial> getFreshLeafMaterial() {
        return freshLeafMaterial;
    }

    public void setFreshLeafMaterial(List<FreshLeafMaterial> freshLeafMaterial) {
        this.freshLeafMaterial = freshLeafMaterial;
    }

    public List<MaterialBrief> getFreshLeafMaterialBrief() {
        return freshLeafMaterialBrief;
    }

    public void setFreshLeafMaterialBrief(List<MaterialBrief> freshLeafMaterialBrief) {
        this.freshLeafMaterialBrief = freshLeafMaterialBrief;
    }

    public Byte getProductType() {
        return productType;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public Timestamp getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(Timestamp commitTime) {
        this.commitTime = commitTime;
    }

    /**
     * Prints both material lists through their elements' toString, along with accountId, which no
     * accessor exposes.
     */
    @Override
    public String toString() {
        return "InitialTea{" +
                "initialTeaId=" + initialTeaId +
                ", accountId=" + accountId +
                ", initialTeaName='" + initialTeaName + '\'' +
                ", source=" + source +
                ", purchaseOrderId=" + purchaseOrderId +
                ", barCode='" + barCode + '\'' +
                ", amount=" + amount +
                ", stock=" + stock +
                ", exFactoryPrice=" + exFactoryPrice +
                ", salePrice=" + salePrice +
                ", initialProcessCost=" + initialProcessCost +
                ", initialProcessDate=" + initialProcessDate +
                ", initialProcessInfo='" + initialProcessInfo + '\'' +
                ", freshLeafMaterial=" + freshLeafMaterial +
                ", freshLeafMaterialBrief=" + freshLeafMaterialBrief +
                ", productType=" + productType +
                ", status=" + status +
                ", commitTime=" + commitTime +
                '}';
    }
}

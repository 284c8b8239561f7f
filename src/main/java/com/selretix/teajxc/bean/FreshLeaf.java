/*
 * Serializable record for one fresh-leaf product: its name, source, bar code, quantities, prices,
 * pick-up cost, date and details, leaf type, origin area and tree ages. Some fields start with set
 * values so a new instance is usable before it is filled: amount is zero, source, product type and
 * status are 1, and the tree-age list is empty. The other references start null. Ids, bar code,
 * purchase order id and product type have no setters, so they change only through code that writes
 * fields directly.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FreshLeaf implements Serializable {
    private Long freshLeafId;
    private Long accountId;
    private String freshLeafName;
    /**
     * Starts at 1 and is overwritten only through setSource.
     */
    private Byte source = 1;
    private Long purchaseOrderId;
    private String barCode;
    /**
     * Starts at zero, so getAmount on a new instance returns zero, while getStock and the price
     * getters return null until set.
     */
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal stock;
    private BigDecimal exFactoryPrice;
    private BigDecimal salePrice;
    private BigDecimal pickUpCost;
    private Timestamp pickUpDate;
    private String pickUpInfo;
    private String leafType;
    private String originArea;
    /**
     * Created empty and has no setter; getTreeAge returns this same list, so callers add tree ages
     * to it in place.
     */
    private List<TreeAge> treeAge = new ArrayList<>();
    /**
     * Defaults to 1 with no setter here; InitialTea and PackageTeaProduct default to other values.
     */
    private Byte productType = 1;
    private Byte status = 1;
    private Timestamp commitTime;

    public Long getFreshLeafId() {
        return freshLeafId;
    }

    public String getFreshLeafName() {
        return freshLeafName;
    }

    public void setFreshLeafName(String freshLeafName) {
        this.freshLeafName = freshLeafName;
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

    public void setStock(BigDecimal stock) {
        this.stock = stock;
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

    public BigDecimal getPickUpCost() {
        return pickUpCost;
    }

    public void setPickUpCost(BigDecimal pickUpCost) {
        this.pickUpCost = pickUpCost;
    }

    public Timestamp getPickUpDate() {
        return pickUpDate;
    }

    public void setPickUpDate(Timestamp pickUpDate) {
        this.pickUpDate = pickUpDate;
    }

    public String getPickUpInfo() {
        return pickUpInfo;
    }

    public void setPickUpInfo(String pickUpInfo) {
        this.pickUpInfo = pickUpInfo;
    }

    public String getLeafType() {
        return leafType;
    }

    public void setLeafType(String leafType) {
        this.leafType = leafType;
    }

    public String getOriginArea() {
        return originArea;
    }

    public void setOriginArea(String originArea) {
        this.originArea = originArea;
    }

    public List<TreeAge> getTreeAge() {
        return treeAge;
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
     * Prints every field, including accountId, which no accessor exposes.
     */
    @Override
    public String toString() {
        return "FreshLeaf{" +
                "freshLeafId=" + freshLeafId +
                ", accountId=" + accountId +
                ", freshLeafName='" + freshLeafName + '\'' +
                ", source=" + source +
                ", purchaseOrderId=" + purchaseOrderId +
                ", barCode='" + barCode + '\'' +
                ", amount=" + amount +
                ", stock=" + stock +
                ", exFactoryPrice=" + exFactoryPrice +
                ", salePrice=" + salePrice +
                ", pickUpCost=" + pickUpCost +
                ", pickUpDate=" + pickUpDate +
                ", pickUpInfo='" + pickUpInfo + '\'' +
                ", leafType='" + leafType + '\'' +
                ", originArea='" + originArea + '\'' +
                ", treeAge=" + treeAge +
                ", productType=" + productType +
                ", status=" + status +
                ", commitTime=" + commitTime +
                '}';
    }
}

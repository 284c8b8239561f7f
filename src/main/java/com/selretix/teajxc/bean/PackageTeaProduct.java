/*
 * Serializable record for a packaged tea product: its name, source, bar code, counts, prices,
 * packaging cost, date and details, and a list of RefineTeaMaterial entries. Unlike the other
 * product records, its amount and stock are whole-number Integers starting at 0, and its prices
 * and packaging cost start at zero instead of null. Source and status start at 1, the product type
 * at 15, and the material list starts empty.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PackageTeaProduct implements Serializable {
    private Long packageTeaId;
    private Long accountId;
    private String packageTeaName;
    /**
     * Starts at 1 and, unlike FreshLeaf and InitialTea, has no setter here.
     */
    private Byte source = 1;
    private Long purchaseOrderId;
    private String barCode;
    /**
     * Integer rather than BigDecimal, so quantities here are whole numbers; the boxed type still
     * lets setAmount store null.
     */
    private Integer amount = 0;
    /**
     * Starts at 0 and has no setter, so getStock returns 0 on a new instance.
     */
    private Integer stock = 0;
    /**
     * The zero defaults mean getExFactoryPrice, getSalePrice and getPackageProcessCost return
     * zero, not null, on a new instance.
     */
    private BigDecimal exFactoryPrice = BigDecimal.ZERO;
    private BigDecimal salePrice = BigDecimal.ZERO;
    private BigDecimal packageProcessCost = BigDecimal.ZERO;
    private Timestamp packageProcessDate;
    private String packageProcessInfo;
    /**
     * getRefineTeaMaterial returns this list itself, so callers can add entries in place;
     * setRefineTeaMaterial swaps in another list.
     */
    private List<RefineTeaMaterial> refineTeaMaterial = new ArrayList<>();
    /**
     * Defaults to 15 with no setter; FreshLeaf and InitialTea default to 1 and 2.
     */
    private Byte productType = 15;
    private Byte status = 1;
    private Timestamp commitTime;

    public Long getPackageTeaId() {
        return packageTeaId;
    }

    public String getPackageTeaName() {
        return packageTeaName;
    }

    public void setPackageTeaName(String packageTeaName) {
        this.packageTeaName = packageTeaName;
    }

    public Byte getSource() {
        return source;
    }

    public Long getPurchaseOrderId() {
        return purchaseOrderId;
    }

    public String getBarCode() {
        return barCode;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getStock() {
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

    public BigDecimal getPackageProcessCost() {
        return packageProcessCost;
    }

    public void setPackageProcessCost(BigDecimal packageProcessCost) {
        this.packageProcessCost = packageProcessCost;
    }

    public Timestamp getPackageProcessDate() {
        return packageProcessDate;
    }

    public void setPackageProcessDate(Timestamp packageProcessDate) {
        this.packageProcessDate = packageProcessDate;
    }

    public String getPackageProcessInfo() {
        return packageProcessInfo;
    }

    public void setPackageProcessInfo(String packageProcessInfo) {
        this.packageProcessInfo = packageProcessInfo;
    }

    public List<RefineTeaMaterial> getRefineTeaMaterial() {
        return refineTeaMaterial;
    }

    public void setRefineTeaMaterial(List<RefineTeaMaterial> refineTeaMaterial) {
        this.refineTeaMaterial = refineTeaMaterial;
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
     * Prints each material through RefineTeaMaterial.toString, so each entry appears as its id and
     * amount.
     */
    @Override
    public String toString() {
        return "PackageTeaProduct{" +
                "packageTeaId=" + packageTeaId +
                ", accountId=" + accountId +
                ", packageTeaName='" + packageTeaName + '\'' +
                ", source=" + source +
                ", purchaseOrderId=" + purchaseOrderId +
                ", barCode='" + barCode + '\'' +
                ", amount=" + amount +
                ", stock=" + stock +
                ", exFactoryPrice=" + exFactoryPrice +
                ", salePrice=" + salePrice +
                ", packageProcessCost=" + packageProcessCost +
                ", packageProcessDate=" + packageProcessDate +
                ", packageProcessInfo='" + packageProcessInfo + '\'' +
                ", refineTeaMaterial=" + refineTeaMaterial +
                ", productType=" + productType +
                ", status=" + status +
                ", commitTime=" + commitTime +
                '}';
    }
}

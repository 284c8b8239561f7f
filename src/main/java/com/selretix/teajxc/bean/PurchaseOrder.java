/*
 * Serializable purchase order holding its status, origin area, tree ages, leaf type, purchase,
 * create and commit times, the purchased products, total cost and supplier id. Only the id and the
 * tree-age list lack setters. The tree-age list starts empty and its getter returns the list
 * itself, so it is filled in place. The product list starts null and is replaced whole through
 * setPurchaseProduct.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PurchaseOrder implements Serializable {
    private Long id;
    /**
     * Boxed, so it is null until set, unlike the product records, whose status starts at 1.
     */
    private Byte status;
    private String originArea;
    /**
     * Same element type as the tree-age list in FreshLeaf.
     */
    private List<TreeAge> treeAge = new ArrayList<>();
    private String leafType;
    private Timestamp purchaseTime;
    private Timestamp createTime;
    private Timestamp commitTime;
    /**
     * No initializer, so getPurchaseProduct returns null until a list is set, and callers must
     * check before iterating.
     */
    private List<PurchaseTeaProductToShow> purchaseProduct;
    /**
     * Stored as given; nothing here sums the product lines into it.
     */
    private BigDecimal totalCost;
    private Long supplierId;

    public Long getId() {
        return id;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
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

    public String getLeafType() {
        return leafType;
    }

    public void setLeafType(String leafType) {
        this.leafType = leafType;
    }

    public Timestamp getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Timestamp purchaseTime) {
        this.purchaseTime = purchaseTime;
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

    public List<PurchaseTeaProductToShow> getPurchaseProduct() {
        return purchaseProduct;
    }

    public void setPurchaseProduct(List<PurchaseTeaProductToShow> purchaseProduct) {
        this.purchaseProduct = purchaseProduct;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(BigDecimal totalCost) {
        this.totalCost = totalCost;
    }

    public Long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(Long supplierId) {
        this.supplierId = supplierId;
    }

    /**
     * Includes the toString text of each purchased product.
     */
    @Override
    public String toString() {
        return "PurchaseOrder{" +
                "id=" + id +
                ", status=" + status +
                ", originArea='" + originArea + '\'' +
                ", treeAge=" + treeAge +
                ", leafType='" + leafType + '\'' +
                ", purchaseTime=" + purchaseTime +
                ", createTime=" + createTime +
                ", commitTime=" + commitTime +
                ", purchaseProduct=" + purchaseProduct +
                ", totalCost=" + totalCost +
                ", supplierId=" + supplierId +
                '}';
    }
}

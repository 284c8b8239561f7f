/*
 * Holds one selected-tea product record as a mutable, serializable bean with plain get/set pairs,
 * a field-by-field toString, and a constructor that fills in defaults. Those defaults matter
 * later: UnmakeTeaItem and UnmakeTeaNextStep call getProductType().intValue() and copy stock,
 * amount and prices, so a bean built here starts with a product type and zero amounts instead of
 * nulls. When Gson builds this bean, as UnmakeTeaNextStep.getNextStep does, it runs the
 * no-argument constructor. Keys missing from the JSON therefore keep these defaults, while keys
 * present with a null value overwrite them.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class SelectTeaProduct implements Serializable {
    private Long selectedTeaId;
    private String selectedTeaName;
    private Long accountId;
    private Byte source;  // 产品来源
    private Long purchaseOrderId;  //采购订单ID
    /**
     * Becomes process_id when converted to UnmakeTeaItem, while selectedTeaId becomes its id.
     */
    private Long selectProcessId;  //精选工序ID
    private BigDecimal amount;   // 产品产干量
    private String qrCode;    //二维码
    private String barCode;    //条形码
    private BigDecimal salePrice;  //出售价格
    private String remark; //备注
    /**
     * Copied unchanged, fraction included, into UnmakeTeaItem and UnmakeTeaNextStep, unlike
     * refined and packaged stock, which those classes cut to whole numbers.
     */
    private BigDecimal stock; //库存
    private BigDecimal exFactoryPrice;  //出厂价格
    /**
     * Read with intValue() by each UnmakeTeaItem and UnmakeTeaNextStep constructor, so setting it
     * to null makes those conversions throw NullPointerException.
     */
    private Byte productType;  // 产品类型
    private Byte status;  //状态
    /**
     * Both material lists start as empty lists, not null, and toString prints them through
     * MaterialBrief's own toString.
     */
    private List<MaterialBrief> freshLeafMaterial;
    private List<MaterialBrief> initialTeaMaterial;
    private Timestamp createTime;
    /**
     * Shown as make_time by UnmakeTeaNextStep; the constructor does not set it, so it stays null
     * until it is assigned or deserialized.
     */
    private Timestamp commitTime;
    private Timestamp rejectTime;
    private Long createBy;

    public Long getSelectedTeaId() {
        return selectedTeaId;
    }

    public void setSelectedTeaId(Long selectedTeaId) {
        this.selectedTeaId = selectedTeaId;
    }

    public String getSelectedTeaName() {
        return selectedTeaName;
    }

    public void setSelectedTeaName(String selectedTeaName) {
        this.selectedTeaName = selectedTeaName;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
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

    public Long getSelectProcessId() {
        return selectProcessId;
    }

    public void setSelectProcessId(Long selectProcessId) {
        this.selectProcessId = selectProcessId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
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

    public Byte getProductType() {
        return productType;
    }

    public void setProductType(Byte productType) {
        this.productType = productType;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public List<MaterialBrief> getFreshLeafMaterial() {
        return freshLeafMaterial;
    }

    /**
     * Stores the given list reference rather than a copy, so later changes made through the
     * caller's list show up in this bean.
     */
    public void setFreshLeafMaterial(List<MaterialBrief> freshLeafMaterial) {
        this.freshLeafMaterial = freshLeafMaterial;
    }

    public List<MaterialBrief> getInitialTeaMaterial() {
        return initialTeaMaterial;
    }

    public void setInitialTeaMaterial(List<MaterialBrief> initialTeaMaterial) {
        this.initialTeaMaterial = initialTeaMaterial;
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
    public void setCreateBy() {
    }

    public Long getCreateBy() {
        return createBy;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order; null fields print as null, string fields
        // are wrapped in single quotes, and the lists print element by element.
        return "SelectTeaProduct{" +
                "selectedTeaId=" + selectedTeaId +
                ", selectedTeaName='" + selectedTeaName + '\'' +
                ", accountId=" + accountId +
                ", source=" + source +
                ", purchaseOrderId=" + purchaseOrderId +
                ", selectProcessId=" + selectProcessId +
                ", amount=" + amount +
                ", qrCode='" + qrCode + '\'' +
                ", barCode='" + barCode + '\'' +
                ", salePrice=" + salePrice +
                ", remark='" + remark + '\'' +
                ", stock=" + stock +
                ", exFactoryPrice=" + exFactoryPrice +
                ", productType=" + productType +
                ", status=" + status +
                ", freshLeafMaterial=" + freshLeafMaterial +
                ", initialTeaMaterial=" + initialTeaMaterial +
                ", createTime=" + createTime +
                ", commitTime=" + commitTime +
                ", rejectTime=" + rejectTime +
                ", createBy=" + createBy +
                '}';
    }

    /**
     * Fills each numeric and code field with a non-null default, e.g. a new bean has stock 0,
     * productType 3 and status 1, while the ids, name, remark and timestamps stay null.
     */
    public SelectTeaProduct(){
        source = 1;
        amount = BigDecimal.valueOf(0);
        qrCode = "";
        barCode = "";
        salePrice = BigDecimal.valueOf(0);
        stock = BigDecimal.valueOf(0);
        exFactoryPrice = BigDecimal.valueOf(0);
        productType = 3;
        status = 1;
        freshLeafMaterial = new ArrayList<>();
        initialTeaMaterial = new ArrayList<>();
    }
}

/*
 * Serializable description of a fresh-leaf material: ids, a source code, bar code, tree ages, leaf
 * type, origin area, two material flags and a percent value. Every member is a plain get or set
 * with no checks, and toString lists all fields for logging.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class FreshLeafDetail implements Serializable {
    private Long freshLeafId;
    private Long accountId;
    /**
     * Boxed Byte, so an unset source stays null rather than 0.
     */
    private Byte source;
    private String barCode;
    /**
     * Serializing this object succeeds only if the list and every TreeAge in it are serializable
     * too; otherwise writeObject throws NotSerializableException.
     */
    private List<TreeAge> treeAge;
    private String leafType;
    private String originArea;
    /**
     * Boolean wrappers, unlike the primitive flag in FreshLeafMaterial, so both flags are null
     * when never set. Code that unboxes them must handle that case.
     */
    private Boolean isRealMaterial;
    private Boolean isMajorMaterial;
    private BigDecimal percent;


    public Long getFreshLeafId() {
        return freshLeafId;
    }

    public void setFreshLeafId(Long freshLeafId) {
        this.freshLeafId = freshLeafId;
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

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public List<TreeAge> getTreeAge() {
        return treeAge;
    }

    public void setTreeAge(List<TreeAge> treeAge) {
        this.treeAge = treeAge;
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

    /**
     * The accessor drops the is prefix of the field name, so tools that derive property names from
     * getters see realMaterial, not isRealMaterial.
     */
    public Boolean getRealMaterial() {
        return isRealMaterial;
    }

    public void setRealMaterial(Boolean realMaterial) {
        isRealMaterial = realMaterial;
    }

    public Boolean getMajorMaterial() {
        return isMajorMaterial;
    }

    public void setMajorMaterial(Boolean majorMaterial) {
        isMajorMaterial = majorMaterial;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }


    @Override
    public String toString() {
        return "FreshLeafDetail{" +
                "freshLeafId=" + freshLeafId +
                ", accountId=" + accountId +
                ", source=" + source +
                ", barCode='" + barCode + '\'' +
                ", treeAge=" + treeAge +
                ", leafType='" + leafType + '\'' +
                ", originArea='" + originArea + '\'' +
                ", isRealMaterial=" + isRealMaterial +
                ", isMajorMaterial=" + isMajorMaterial +
                ", percent=" + percent +
                '}';
    }

}

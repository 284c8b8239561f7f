/*
 * Serializable record of one refining run: its id and account, a run date and a creation time, a
 * free-text description, its cost, a remark, and the list of SelectTeaMaterial entries attached to
 * it. All fields go through plain accessors, and toString lists every field, including the
 * material list.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class RefineTeaProcess implements Serializable {
    private Long refineProcessId;
    private Long accountId;
    /**
     * Held separately from createTime. Both are java.sql.Timestamp, which is itself serializable.
     */
    private Timestamp refineProcessDate;
    private String refineProcessInfo;
    /**
     * BigDecimal keeps the cost exact; the value is null until set.
     */
    private BigDecimal refineProcessCost;
    private Timestamp createTime;
    private String remark;

    /**
     * Serializing the whole process succeeds only if this list and each SelectTeaMaterial in it
     * are serializable. The getter returns the stored list itself, so changes made through it
     * affect this object.
     */
    private List<SelectTeaMaterial> selectTeaMaterial;

    public Long getRefineProcessId() {
        return refineProcessId;
    }

    public void setRefineProcessId(Long refineProcessId) {
        this.refineProcessId = refineProcessId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Timestamp getRefineProcessDate() {
        return refineProcessDate;
    }

    public void setRefineProcessDate(Timestamp refineProcessDate) {
        this.refineProcessDate = refineProcessDate;
    }


    public String getRefineProcessInfo() {
        return refineProcessInfo;
    }

    public void setRefineProcessInfo(String refineProcessInfo) {
        this.refineProcessInfo = refineProcessInfo;
    }

    public BigDecimal getRefineProcessCost() {
        return refineProcessCost;
    }

    public void setRefineProcessCost(BigDecimal refineProcessCost) {
        this.refineProcessCost = refineProcessCost;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<SelectTeaMaterial> getSelectTeaMaterial() {
        return selectTeaMaterial;
    }

    public void setSelectTeaMaterial(List<SelectTeaMaterial> selectTeaMaterial) {
        this.selectTeaMaterial = selectTeaMaterial;
    }

    @Override
    public String toString() {
        return "RefineTeaProcess{" +
                "refineProcessId=" + refineProcessId +
                ", accountId=" + accountId +
                ", refineProcessDate=" + refineProcessDate +
                ", refineProcessInfo='" + refineProcessInfo + '\'' +
                ", refineProcessCost=" + refineProcessCost +
                ", createTime=" + createTime +
                ", remark='" + remark + '\'' +
                ", selectTeaMaterial=" + selectTeaMaterial +
                '}';
    }
}

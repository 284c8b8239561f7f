/*
 * Describes one select-tea processing run: its id, account, date, free-text info, cost, creation
 * time, remark and the list of InitialTeaMaterial entries attached to it. It is a serializable
 * bean with plain getters and setters and no validation, and toString prints every field.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class SelectTeaProcess implements Serializable {
    private Long selectProcessId;
    private Long accountId;
    private Timestamp selectProcessDate;
    private String selectProcessInfo;
    /**
     * Cost is a BigDecimal with no default, so it is null until set, and any arithmetic on it
     * needs a null check first.
     */
    private BigDecimal selectProcessCost;
    private Timestamp createTime;
    private String remark;
    /**
     * Unlike the lists in RefineTeaProduct, this one has no initial value. getInitialTeaMaterial()
     * returns null until the setter runs, so callers must check before iterating or adding.
     */
    private List<InitialTeaMaterial> initialTeaMaterial;

    public Long getSelectProcessId() {
        return selectProcessId;
    }

    public void setSelectProcessId(Long selectProcessId) {
        this.selectProcessId = selectProcessId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Timestamp getSelectProcessDate() {
        return selectProcessDate;
    }

    public void setSelectProcessDate(Timestamp selectProcessDate) {
        this.selectProcessDate = selectProcessDate;
    }

    public String getSelectProcessInfo() {
        return selectProcessInfo;
    }

    public void setSelectProcessInfo(String selectProcessInfo) {
        this.selectProcessInfo = selectProcessInfo;
    }

    public BigDecimal getSelectProcessCost() {
        return selectProcessCost;
    }

    public void setSelectProcessCost(BigDecimal selectProcessCost) {
        this.selectProcessCost = selectProcessCost;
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


    public List<InitialTeaMaterial> getInitialTeaMaterial() {
        return initialTeaMaterial;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through this
     * object.
     */
    public void setInitialTeaMaterial(List<InitialTeaMaterial> initialTeaMaterial) {
        this.initialTeaMaterial = initialTeaMaterial;
    }

    @Override
    public String toString() {
        // A null material list prints as initialTeaMaterial=null, and a set list prints with its
        // own toString.
        return "SelectTeaProcess{" +
                "selectProcessId=" + selectProcessId +
                ", accountId=" + accountId +
                ", selectProcessDate=" + selectProcessDate +
                ", selectProcessInfo='" + selectProcessInfo + '\'' +
                ", selectProcessCost=" + selectProcessCost +
                ", createTime=" + createTime +
                ", remark='" + remark + '\'' +
                ", initialTeaMaterial=" + initialTeaMaterial +
                '}';
    }
}

/*
 * Serializable supplier record in which name and phone can be changed. The id, total purchase
 * money and last purchase time are read-only here and stay null unless filled by reflection.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class Supplier implements Serializable {
    private Long id;
    private String name;
    private String phone;
    private BigDecimal totalPurchaseMoney;
    private Timestamp lastPurchaseTime;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public BigDecimal getTotalPurchaseMoney() {
        return totalPurchaseMoney;
    }

    public Timestamp getLastPurchaseTime() {
        return lastPurchaseTime;
    }
}

/*
 * Serializable customer record in which only the name and phone can be changed through setters.
 * The id, total purchase amount and last purchase time are read-only and stay null until filled by
 * code that writes fields directly.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class Customer implements Serializable {
    private Long id;
    private String name;
    private String phone;
    /**
     * BigDecimal keeps the money total exact instead of rounding it the way a double would.
     */
    private BigDecimal totalBuyMoney;
    private Timestamp lastBuyTime;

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

    public BigDecimal getTotalBuyMoney() {
        return totalBuyMoney;
    }

    public Timestamp getLastBuyTime() {
        return lastBuyTime;
    }

    @Override
    public String toString() {
        return "Customer{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", phone='" + phone + '\'' +
                ", totalBuyMoney=" + totalBuyMoney +
                ", lastBuyTime=" + lastBuyTime +
                '}';
    }
}

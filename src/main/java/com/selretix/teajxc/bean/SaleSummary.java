/*
 * Read-only sales summary row for one item: type, item name, sale money, cost, profit, amount and
 * order count. With no setters or constructor, nothing in this class assigns the fields, so they
 * hold 0 or null until filled by reflection.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class SaleSummary {
    private int type;
    private String item_name;
    private BigDecimal saleMoney;
    private BigDecimal saleCost;
    private BigDecimal saleProfit;
    private BigDecimal saleAmount;
    /**
     * This is a primitive, so an unfilled count reads 0 rather than null.
     */
    private long numOfSaleOrders;

    public int getType() {
        return type;
    }

    public String getItem_name() {
        return item_name;
    }

    public BigDecimal getSaleMoney() {
        return saleMoney;
    }

    public BigDecimal getSaleCost() {
        return saleCost;
    }

    public BigDecimal getSaleProfit() {
        return saleProfit;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public long getNumOfSaleOrders() {
        return numOfSaleOrders;
    }

    @Override
    public String toString() {
        return "SaleSummary{" +
                "type=" + type +
                ", item_name='" + item_name + '\'' +
                ", saleMoney=" + saleMoney +
                ", saleCost=" + saleCost +
                ", saleProfit=" + saleProfit +
                ", saleAmount=" + saleAmount +
                ", numOfSaleOrders=" + numOfSaleOrders +
                '}';
    }
}

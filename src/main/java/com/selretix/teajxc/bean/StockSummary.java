/*
 * Read-only stock summary row for one item: a type, a name, and an amount with its sale, cost and
 * profit values as BigDecimal. Nothing here assigns the fields, so they stay 0 or null until
 * filled by reflection; toString quotes the name.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class StockSummary {
    private int type;
    private String item_name;
    private BigDecimal amount;
    private BigDecimal saleValue;
    private BigDecimal costValue;
    private BigDecimal profitValue;

    public int getType() {
        return type;
    }

    public String getItem_name() {
        return item_name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getSaleValue() {
        return saleValue;
    }

    public BigDecimal getCostValue() {
        return costValue;
    }

    public BigDecimal getProfitValue() {
        return profitValue;
    }

    @Override
    public String toString() {
        return "StockSummary{" +
                "type=" + type +
                ", item_name='" + item_name + '\'' +
                ", amount=" + amount +
                ", saleValue=" + saleValue +
                ", costValue=" + costValue +
                ", profitValue=" + profitValue +
                '}';
    }
}

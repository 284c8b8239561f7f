/*
 * Read-only record of one sale: order id, time, amount, price and a Byte product type. It has no
 * setters or constructor, so the fields stay null unless filled by reflection.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class SaleInfoForUnmake {
    private Long saleOrderId;
    private Timestamp saleTime;
    private BigDecimal saleAmount;
    private BigDecimal salePrice;
    private Byte productType;

    public Long getSaleOrderId() {
        return saleOrderId;
    }

    public Timestamp getSaleTime() {
        return saleTime;
    }

    public BigDecimal getSaleAmount() {
        return saleAmount;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public Byte getProductType() {
        return productType;
    }
}

/*
 * Pairs a SaleProduct with the values of one sale line: quantity, unit price, line total, gift
 * flag and a separate id. It has no constructor of its own, so every field starts null, or false
 * for is_gift, until set. SaleInfoInOrder later reads the product and these values to build an
 * order item.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleProductToShow implements Serializable {
    SaleProduct saleProduct;
    Long id;
    /**
     * sale_total_price is stored on its own, and nothing here keeps it equal to sale_amount times
     * sale_price. For example, the caller must set 30.00 for 2 × 15.00.
     */
    BigDecimal sale_amount, sale_price, sale_total_price;
    boolean is_gift;

    public SaleProduct getSaleProduct() {
        return saleProduct;
    }

    public void setSaleProduct(SaleProduct saleProduct) {
        this.saleProduct = saleProduct;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public BigDecimal getSale_amount() {
        return sale_amount;
    }

    public void setSale_amount(BigDecimal sale_amount) {
        this.sale_amount = sale_amount;
    }

    public BigDecimal getSale_price() {
        return sale_price;
    }

    public void setSale_price(BigDecimal sale_price) {
        this.sale_price = sale_price;
    }

    public BigDecimal getSale_total_price() {
        return sale_total_price;
    }

    public void setSale_total_price(BigDecimal sale_total_price) {
        this.sale_total_price = sale_total_price;
    }

    public boolean isIs_gift() {
        return is_gift;
    }

    public void setIs_gift(boolean is_gift) {
        this.is_gift = is_gift;
    }

    @Override
    public String toString() {
        return "SaleProductToShow{" +
                "saleProduct=" + saleProduct +
                ", id=" + id +
                ", sale_amount=" + sale_amount +
                ", sale_price=" + sale_price +
                ", sale_total_price=" + sale_total_price +
                ", is_gift=" + is_gift +
                '}';
    }
}

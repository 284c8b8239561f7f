/*
 * Flattens one SaleProductToShow line into an order item with bar code, quantity, unit price, line
 * total, gift flag, cost price and product type. The single constructor takes the line values from
 * the show object and the bar code, cost and type from its nested SaleProduct.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleInfoInOrder implements Serializable {
    String bar_code;
    BigDecimal sale_amount;
    BigDecimal sale_price;
    BigDecimal sale_total_price;
    /**
     * cost_price and product_type are set only by the constructor, have no accessors here, and are
     * left out of toString.
     */
    BigDecimal cost_price;
    Byte product_type;
    boolean is_gift;

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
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
        return "SaleInfoInOrder{" +
                "bar_code='" + bar_code + '\'' +
                ", sale_amount=" + sale_amount +
                ", sale_price=" + sale_price +
                ", sale_total_price=" + sale_total_price +
                ", is_gift=" + is_gift +
                '}';
    }

    /**
     * Requires a SaleProductToShow whose getSaleProduct() is non-null, or the first line throws
     * NullPointerException. sale_total_price is copied as given rather than recomputed from amount
     * times price, and cost_price comes from the product's ex-factory price.
     */
    public SaleInfoInOrder(SaleProductToShow saleProductToShow) {
        this.bar_code = saleProductToShow.getSaleProduct().getBarCode();
        this.is_gift = saleProductToShow.isIs_gift();
        this.sale_price = saleProductToShow.getSale_price();
        this.sale_amount = saleProductToShow.getSale_amount();
        this.sale_total_price = saleProductToShow.getSale_total_price();
        this.cost_price = saleProductToShow.getSaleProduct().getExFactoryPrice();
        this.product_type = saleProductToShow.getSaleProduct().getProductType();
    }
}

/*
 * Serializable line of a purchase order, as held in the product list of PurchaseOrder. It holds a
 * name, bar code, product type, spec, amount, purchase price and sale price, each with a getter
 * and a setter.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class PurchaseTeaProductToShow implements Serializable {
    private String name;
    private String barCode;
    /**
     * A primitive byte, so it reads 0 when never set, while the product records hold their type as
     * a Byte with non-zero defaults.
     */
    private byte productType;
    /**
     * An int, so it also reads 0 when never set.
     */
    private int spec;
    /**
     * The BigDecimal fields have no defaults and read null until set.
     */
    private BigDecimal amount;
    private BigDecimal purchasePrice;
    private BigDecimal salePrice;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public byte getProductType() {
        return productType;
    }

    public void setProductType(byte productType) {
        this.productType = productType;
    }

    public int getSpec() {
        return spec;
    }

    public void setSpec(int spec) {
        this.spec = spec;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPurchasePrice() {
        return purchasePrice;
    }

    public void setPurchasePrice(BigDecimal purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    @Override
    public String toString() {
        return "PurchaseTeaProductToShow{" +
                "name='" + name + '\'' +
                ", barCode='" + barCode + '\'' +
                ", productType=" + productType +
                ", spec=" + spec +
                ", amount=" + amount +
                ", purchasePrice=" + purchasePrice +
                ", salePrice=" + salePrice +
                '}';
    }
}

/*
 * Gives five product kinds (fresh leaf, initial tea, select tea, refined tea and packaged tea) one
 * common shape. Each constructor copies the same seven values from its source object: id, bar
 * code, name, stock, sale price, ex-factory price and product type. Because of this,
 * SaleProductToShow and SaleInfoInOrder can treat all kinds alike. Only stock needs conversion,
 * because the refined and packaged sources hold it in other types.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SaleProduct implements Serializable {
    Long id;
    String barCode, name;
    /**
     * Stock is a BigDecimal, so the first three sources' stock values are stored directly, while
     * the refined and packaged values are converted into it.
     */
    BigDecimal stock, salePrice, exFactoryPrice;
    Byte productType;

    /**
     * There is no no-argument constructor, so each instance is built from one of the five source
     * beans. The first three constructors copy stock unchanged.
     */
    public SaleProduct(FreshLeaf freshLeaf) {
        this.id = freshLeaf.getFreshLeafId();
        this.barCode = freshLeaf.getBarCode();
        this.name = freshLeaf.getFreshLeafName();
        this.stock = freshLeaf.getStock();
        this.salePrice = freshLeaf.getSalePrice();
        this.exFactoryPrice = freshLeaf.getExFactoryPrice();
        this.productType = freshLeaf.getProductType();
    }

    public SaleProduct(InitialTea initialTea) {
        this.id = initialTea.getInitialTeaId();
        this.barCode = initialTea.getBarCode();
        this.name = initialTea.getInitialTeaName();
        this.stock = initialTea.getStock();
        this.salePrice = initialTea.getSalePrice();
        this.exFactoryPrice = initialTea.getExFactoryPrice();
        this.productType = initialTea.getProductType();
    }

    public SaleProduct(SelectTeaProduct selectTeaProduct) {
        this.id = selectTeaProduct.getSelectedTeaId();
        this.barCode = selectTeaProduct.getBarCode();
        this.name = selectTeaProduct.getSelectedTeaName();
        this.stock = selectTeaProduct.getStock();
        this.salePrice = selectTeaProduct.getSalePrice();
        this.exFactoryPrice = selectTeaProduct.getExFactoryPrice();
        this.productType = selectTeaProduct.getProductType();
    }

    public SaleProduct(RefineTeaProduct refineTeaProduct) {
        this.id = refineTeaProduct.getRefineTeaId();
        this.barCode = refineTeaProduct.getBarCode();
        this.name = refineTeaProduct.getRefineTeaName();
        // The Integer stock is turned into a BigDecimal with scale 0, so 25 becomes 25. A null
        // stock throws NullPointerException while unboxing.
        this.stock = BigDecimal.valueOf(refineTeaProduct.getStock());
        this.salePrice = refineTeaProduct.getSalePrice();
        this.exFactoryPrice = refineTeaProduct.getExFactoryPrice();
        this.productType = refineTeaProduct.getProductType();
    }

    public SaleProduct(PackageTeaProduct packageTeaProduct) {
        this.id = packageTeaProduct.getPackageTeaId();
        this.barCode = packageTeaProduct.getBarCode();
        this.name = packageTeaProduct.getPackageTeaName();
        // Stock is first reduced with intValue() and then wrapped with scale 0, so the result is
        // always a whole number. A null stock throws NullPointerException.
        this.stock = BigDecimal.valueOf(packageTeaProduct.getStock().intValue());
        this.salePrice = packageTeaProduct.getSalePrice();
        this.exFactoryPrice = packageTeaProduct.getExFactoryPrice();
        this.productType = packageTeaProduct.getProductType();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public BigDecimal getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(BigDecimal salePrice) {
        this.salePrice = salePrice;
    }

    public BigDecimal getExFactoryPrice() {
        return exFactoryPrice;
    }

    public void setExFactoryPrice(BigDecimal exFactoryPrice) {
        this.exFactoryPrice = exFactoryPrice;
    }

    public Byte getProductType() {
        return productType;
    }

    public void setProductType(Byte productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        // The printed labels differ from the field names: barCode appears as barcode, productType
        // as product_type, salePrice as pre_sale_price and exFactoryPrice as ex_factory_price.
        return "SaleProduct{" +
                "id=" + id +
                ", barcode='" + barCode + '\'' +
                ", name='" + name + '\'' +
                ", stock=" + stock +
                ", product_type=" + productType +
                ", pre_sale_price=" + salePrice +
                ", ex_factory_price=" + exFactoryPrice +
                '}';
    }
}

/*
 * Flattens five product kinds (fresh leaf, initial tea, selected tea, refined tea and packaged
 * tea) into one serializable row by copying type, id, barcode, name, stock, amount and ex-factory
 * price from each source's getters. Each converting constructor calls getProductType().intValue(),
 * so a null product type throws NullPointerException. Only the selected and refined constructors
 * fill process_id; the others leave it null. Refined and packaged stock and amount are cut to
 * whole numbers, while the other three kinds keep their exact values.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class UnmakeTeaItem implements Serializable {
    int type; //产品类型
    Long id;
    Long process_id;
    String  barCode;
    String  name;
    BigDecimal  stock;
    BigDecimal  amount;
    BigDecimal  exFactoryPrice;

    public Long getProcess_id() {
        return process_id;
    }

    public void setProcess_id(Long process_id) {
        this.process_id = process_id;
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

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getExFactoryPrice() {
        return exFactoryPrice;
    }

    public void setExFactoryPrice(BigDecimal exFactoryPrice) {
        this.exFactoryPrice = exFactoryPrice;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves every reference field null and type at 0, for callers that fill the row through the
     * setters.
     */
    public UnmakeTeaItem(){
    }

    public UnmakeTeaItem(FreshLeaf freshLeaf){
        this.type = freshLeaf.getProductType().intValue();
        this.id = freshLeaf.getFreshLeafId();
        this.barCode = freshLeaf.getBarCode();
        this.name = freshLeaf.getFreshLeafName();
        this.stock = freshLeaf.getStock();
        this.amount = freshLeaf.getAmount();
        this.exFactoryPrice = freshLeaf.getExFactoryPrice();
    }
    public UnmakeTeaItem(InitialTea initialTea){
        this.type = initialTea.getProductType().intValue();
        this.id = initialTea.getInitialTeaId();
        this.barCode = initialTea.getBarCode();
        this.name = initialTea.getInitialTeaName();
        this.stock = initialTea.getStock();
        this.amount = initialTea.getAmount();
        this.exFactoryPrice = initialTea.getExFactoryPrice();
    }
    /**
     * selectedTeaId becomes id and selectProcessId becomes process_id; stock and amount are copied
     * unchanged, so a default-built product gives 0 for both.
     */
    public UnmakeTeaItem(SelectTeaProduct selectTeaProduct){
        this.type = selectTeaProduct.getProductType().intValue();
        this.process_id = selectTeaProduct.getSelectProcessId();
        this.id = selectTeaProduct.getSelectedTeaId();
        this.barCode = selectTeaProduct.getBarCode();
        this.name = selectTeaProduct.getSelectedTeaName();
        this.stock = selectTeaProduct.getStock();
        this.amount = selectTeaProduct.getAmount();
        this.exFactoryPrice = selectTeaProduct.getExFactoryPrice();
    }
    public UnmakeTeaItem(RefineTeaProduct refineTeaProduct){
        this.type = refineTeaProduct.getProductType().intValue();
        this.process_id = refineTeaProduct.getRefineProcessId();
        this.id = refineTeaProduct.getRefineTeaId();
        this.barCode = refineTeaProduct.getBarCode();
        this.name = refineTeaProduct.getRefineTeaName();
        // intValue() drops any fractional part before the value is wrapped again, e.g. if the
        // getter returns 12.75 the row holds 12; a null stock throws NullPointerException instead
        // of being copied through as null.
        this.stock = BigDecimal.valueOf(refineTeaProduct.getStock().intValue());
        this.amount = BigDecimal.valueOf(refineTeaProduct.getAmount().intValue());
        this.exFactoryPrice = refineTeaProduct.getExFactoryPrice();
    }
    public UnmakeTeaItem(PackageTeaProduct packageTeaProduct){
        this.type = packageTeaProduct.getProductType().intValue();
        this.id = packageTeaProduct.getPackageTeaId();
        this.barCode = packageTeaProduct.getBarCode();
        this.name = packageTeaProduct.getPackageTeaName();
        this.stock = BigDecimal.valueOf(packageTeaProduct.getStock().intValue());
        this.amount = BigDecimal.valueOf(packageTeaProduct.getAmount().intValue());
        this.exFactoryPrice = packageTeaProduct.getExFactoryPrice();
    }
}

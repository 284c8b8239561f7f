/*
 * Pairs a RefineTeaProduct with a settable int amount; amount is a primitive, so it starts at 0
 * and can never be null.
 */
package com.selretix.teajxc.bean;

public class RefineTeaMaterialToShow {
    private RefineTeaProduct refineTeaProduct;
    private int amount;

    public RefineTeaProduct getRefineTeaProduct() {
        return refineTeaProduct;
    }

    public void setRefineTeaProduct(RefineTeaProduct refineTeaProduct) {
        this.refineTeaProduct = refineTeaProduct;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}

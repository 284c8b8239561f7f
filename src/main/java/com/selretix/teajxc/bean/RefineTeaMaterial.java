/*
 * Serializable pair of a refined-tea id and an int amount, held in the material list of
 * PackageTeaProduct.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;

public class RefineTeaMaterial implements Serializable {
    private Long refine_tea_id;
    /**
     * A primitive int, so it reads 0 when never set, whereas the id reads null.
     */
    private int amount;

    public Long getRefine_tea_id() {
        return refine_tea_id;
    }

    public void setRefine_tea_id(Long refine_tea_id) {
        this.refine_tea_id = refine_tea_id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "RefineTeaMaterial{" +
                "refine_tea_id=" + refine_tea_id +
                ", amount=" + amount +
                '}';
    }
}

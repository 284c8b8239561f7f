/*
 * Records one select-tea input by id, with its weight and whether it is the major material, as a
 * serializable bean with plain accessors.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class SelectTeaMaterial implements Serializable {
    Long select_tea_id;
    BigDecimal weight;
    /**
     * This is a primitive boolean, so it is false when never set, unlike the nullable Boolean in
     * SelectTeaMaterialToShow.
     */
    boolean is_major_material;

    public Long getSelect_tea_id() {
        return select_tea_id;
    }

    public void setSelect_tea_id(Long select_tea_id) {
        this.select_tea_id = select_tea_id;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public boolean isIs_major_material() {
        return is_major_material;
    }

    public void setIs_major_material(boolean is_major_material) {
        this.is_major_material = is_major_material;
    }

    @Override
    public String toString() {
        return "SelectTeaMaterial{" +
                "select_tea_id=" + select_tea_id +
                ", weight=" + weight +
                ", is_major_material=" + is_major_material +
                '}';
    }
}

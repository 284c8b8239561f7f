/*
 * Serializable record of one initial tea used as a material. It mirrors FreshLeafMaterial with an
 * initial tea id in place of a leaf id, plus the quantity used and a major-material flag.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class InitialTeaMaterial implements Serializable {
    Long       initial_tea_id;   //毛茶id
    /**
     * BigDecimal keeps the quantity exact.
     */
    BigDecimal weight;          //用量
    /**
     * Primitive, so it defaults to false and can never be null.
     */
    boolean    is_major_material;   //是否一级

    public Long getInitial_tea_id() {
        return initial_tea_id;
    }

    public void setInitial_tea_id(Long initial_tea_id) {
        this.initial_tea_id = initial_tea_id;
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
        return "InitialTeaMaterial{" +
                "initial_tea_id=" + initial_tea_id +
                ", weight=" + weight +
                ", is_major_material=" + is_major_material +
                '}';
    }
}

/*
 * Serializable record of one fresh leaf used as a material: which leaf it is, how much of it is
 * used, and whether it is a major input.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class FreshLeafMaterial implements Serializable {
    Long       fresh_leaf_id;   //鲜叶id
    /**
     * BigDecimal keeps the quantity exact, and no unit is stored with it.
     */
    BigDecimal weight;          //用量
    /**
     * Primitive boolean, so a record built without setting it reads as not major and has no null
     * state.
     */
    boolean    is_major_material;   //是否一级

    public Long getFresh_leaf_id() {
        return fresh_leaf_id;
    }

    public void setFresh_leaf_id(Long fresh_leaf_id) {
        this.fresh_leaf_id = fresh_leaf_id;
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
        return "FreshLeafMaterial{" +
                "fresh_leaf_id=" + fresh_leaf_id +
                ", weight=" + weight +
                ", is_major_material=" + is_major_material +
                '}';
    }
}

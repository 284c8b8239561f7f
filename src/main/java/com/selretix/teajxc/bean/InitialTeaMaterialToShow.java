/*
 * Pairs a full InitialTea with the weight used and the major-material flag, as the initial-tea
 * counterpart of FreshLeafMaterialToShow. It carries the whole tea object instead of an id and is
 * not Serializable.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class InitialTeaMaterialToShow {
    InitialTea initialTea;
    BigDecimal initial_tea_material_weight;
    /**
     * Boxed Boolean, so it stays null until set, unlike the primitive flag in InitialTeaMaterial.
     */
    Boolean is_major_initial_tea_material;


    public InitialTea getInitialTea() {
        return initialTea;
    }

    public void setInitialTea(InitialTea initialTea) {
        this.initialTea = initialTea;
    }

    public BigDecimal getInitial_tea_material_weight() {
        return initial_tea_material_weight;
    }

    public void setInitial_tea_material_weight(BigDecimal initial_tea_material_weight) {
        this.initial_tea_material_weight = initial_tea_material_weight;
    }

    public Boolean getIs_major_initial_tea_material() {
        return is_major_initial_tea_material;
    }

    public void setIs_major_initial_tea_material(Boolean is_major_initial_tea_material) {
        this.is_major_initial_tea_material = is_major_initial_tea_material;
    }

    /**
     * The nested InitialTea is printed through its own toString.
     */
    @Override
    public String toString() {
        return "InitialTeaMaterialToShow{" +
                "initialTea=" + initialTea +
                ", initial_tea_material_weight=" + initial_tea_material_weight +
                ", is_major_initial_tea_material=" + is_major_initial_tea_material +
                '}';
    }
}

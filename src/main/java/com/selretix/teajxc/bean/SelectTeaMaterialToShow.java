/*
 * Holds a full SelectTeaProduct together with the weight used and a major-material flag. It is the
 * shown form of the id-based SelectTeaMaterial, and unlike the other beans here it does not
 * implement Serializable.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class SelectTeaMaterialToShow {
    SelectTeaProduct selectTeaProduct;
    BigDecimal select_tea_material_weight;
    /**
     * This is a boxed Boolean, so it can be null. Unboxing a null value, for example in an if
     * test, throws NullPointerException.
     */
    Boolean is_major_select_tea_material;

    public SelectTeaProduct getSelectTeaProduct() {
        return selectTeaProduct;
    }

    public void setSelectTeaProduct(SelectTeaProduct selectTeaProduct) {
        this.selectTeaProduct = selectTeaProduct;
    }

    public BigDecimal getSelect_tea_material_weight() {
        return select_tea_material_weight;
    }

    public void setSelect_tea_material_weight(BigDecimal select_tea_material_weight) {
        this.select_tea_material_weight = select_tea_material_weight;
    }

    public Boolean getIs_major_select_tea_material() {
        return is_major_select_tea_material;
    }

    public void setIs_major_select_tea_material(Boolean is_major_select_tea_material) {
        this.is_major_select_tea_material = is_major_select_tea_material;
    }

    @Override
    public String toString() {
        return "SelectTeaMaterialToShow{" +
                "selectTeaProduct=" + selectTeaProduct +
                ", select_tea_material_weight=" + select_tea_material_weight +
                ", is_major_select_tea_material=" + is_major_select_tea_material +
                '}';
    }
}

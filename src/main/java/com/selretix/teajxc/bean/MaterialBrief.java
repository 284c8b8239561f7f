/*
 * Serializable summary of one material entry: its id, whether it is a major material, and a
 * percent value. No field says which kind of product the id refers to.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MaterialBrief implements Serializable {
    Long material_id;
    /**
     * Primitive boolean, so it is false unless set.
     */
    boolean is_major_material;
    /**
     * Stays null until set, and no range is enforced here.
     */
    BigDecimal percent;

    public Long getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(Long material_id) {
        this.material_id = material_id;
    }

    public boolean isIs_major_material() {
        return is_major_material;
    }

    public void setIs_major_material(boolean is_major_material) {
        this.is_major_material = is_major_material;
    }

    public BigDecimal getPercent() {
        return percent;
    }

    public void setPercent(BigDecimal percent) {
        this.percent = percent;
    }

    @Override
    public String toString() {
        return "MaterialBrief{" +
                "material_id=" + material_id +
                ", is_major_material=" + is_major_material +
                ", percent=" + percent +
                '}';
    }
}

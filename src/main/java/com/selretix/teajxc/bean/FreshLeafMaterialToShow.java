/*
 * Pairs a full FreshLeaf with the weight used and whether it is the major material, so a list can
 * show leaf details next to the usage figures. Unlike FreshLeafMaterial, it holds the leaf object
 * rather than its id and does not implement Serializable.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class FreshLeafMaterialToShow {
    FreshLeaf freshLeafBrowse;
    BigDecimal fresh_leaf_material_weight;
    /**
     * Boxed Boolean, so an unset flag is null rather than false.
     */
    Boolean is_major_fresh_leaf_material;

    public BigDecimal getFresh_leaf_material_weight() {
        return fresh_leaf_material_weight;
    }

    public void setFresh_leaf_material_weight(BigDecimal fresh_leaf_material_weight) {
        this.fresh_leaf_material_weight = fresh_leaf_material_weight;
    }

    public FreshLeaf getFreshLeafBrowse() {
        return freshLeafBrowse;
    }

    public void setFreshLeafBrowse(FreshLeaf freshLeafBrowse) {
        this.freshLeafBrowse = freshLeafBrowse;
    }

    public Boolean getIs_major_fresh_leaf_material() {
        return is_major_fresh_leaf_material;
    }

    public void setIs_major_fresh_leaf_material(Boolean is_major_fresh_leaf_material) {
        this.is_major_fresh_leaf_material = is_major_fresh_leaf_material;
    }

    @Override
    public String toString() {
        return "FreshLeafMaterialToShow{" +
                "freshLeafBrowse=" + freshLeafBrowse +
                ", fresh_leaf_material_weight=" + fresh_leaf_material_weight +
                ", is_major_fresh_leaf_material=" + is_major_fresh_leaf_material +
                '}';
    }
}

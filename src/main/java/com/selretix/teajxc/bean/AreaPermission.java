/*
 * Pairs an area id with a flag telling whether a permission applies to that area, through plain
 * getters and setters.
 */
package com.selretix.teajxc.bean;

public class AreaPermission {
    private Long area_id;
    private boolean hasPermission;

    public Long getArea_id() {
        return area_id;
    }

    public void setArea_id(Long area_id) {
        this.area_id = area_id;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

}

/*
 * Pairs a permission id with a flag for whether it is held. getFunctionItems reads only the id to
 * pick a menu group. Instances are Serializable.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;

public class UserPermissionItem implements Serializable {
    private int permission_item_id;
    private boolean hasPermission;

    public int getPermission_item_id() {
        return permission_item_id;
    }

    public void setPermission_item_id(int permission_item_id) {
        this.permission_item_id = permission_item_id;
    }

    public boolean isHasPermission() {
        return hasPermission;
    }

    public void setHasPermission(boolean hasPermission) {
        this.hasPermission = hasPermission;
    }

    /**
     * Both fields are set here, and the class has no no-argument constructor.
     */
    public UserPermissionItem(int permission_item_id, boolean hasPermission) {
        this.permission_item_id = permission_item_id;
        this.hasPermission = hasPermission;
    }

    @Override
    public String toString() {
        return "UserPermissionItem{" +
                "permission_item_id=" + permission_item_id +
                ", hasPermission=" + hasPermission +
                '}';
    }

    /**
     * Two items are equal only when both the id and the flag match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        else if (obj == null)
            return false;
        else if (obj instanceof UserPermissionItem) {
            UserPermissionItem temp = (UserPermissionItem) obj;
            if (this.getPermission_item_id() == temp.getPermission_item_id()
                    && this.isHasPermission() == temp.isHasPermission())
                return true;
        }
        return false;
    }
}

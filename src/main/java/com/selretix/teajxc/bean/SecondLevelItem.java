/*
 * Wraps a UserPermission as an entry for a multi-type list adapter from the
 * BaseRecyclerViewAdapterHelper library.
 */
package com.selretix.teajxc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SecondLevelItem implements MultiItemEntity {

    public SecondLevelItem() {
    }

    public UserPermission getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
    }

    public UserPermission userPermission;

    @Override
    public int getItemType() {
        // Every instance returns the fixed type 1, which the adapter uses to pick this row's
        // layout.
        return 1;
    }
}

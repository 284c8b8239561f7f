/*
 * A third-tier list entry that keeps its permission in its own public field and reports a fixed
 * view type to the multi-type adapter.
 */
package com.selretix.teajxc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ThirdLevelItem extends SecondLevelItem implements MultiItemEntity {
    public UserPermission userPermission;

    @Override
    public UserPermission getUserPermission() {
        return userPermission;
    }

    @Override
    public void setUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
    }

    /**
     * The constant 2 tells the multi-item adapter which layout to use for this entry.
     */
    @Override
    public int getItemType() {
        return 2;
    }
}

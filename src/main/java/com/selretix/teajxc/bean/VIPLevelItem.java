/*
 * A child menu entry used under the 600 group: it reports item type 3 and keeps its UserPermission
 * in its own public field through overridden accessors.
 */
package com.selretix.teajxc.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class VIPLevelItem extends SecondLevelItem implements MultiItemEntity {
    public UserPermission userPermission;

    public VIPLevelItem() {

    }

    @Override
    public UserPermission getUserPermission() {
        return userPermission;
    }

    @Override
    public void setUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
    }

    @Override
    public int getItemType() {
        return 3;
    }

}

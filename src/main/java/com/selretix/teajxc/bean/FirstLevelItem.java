/*
 * Top-level row of an expandable list that carries a UserPermission and collects SecondLevelItem
 * children through AbstractExpandableItem.
 */
package com.selretix.teajxc.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class FirstLevelItem extends AbstractExpandableItem<SecondLevelItem> implements MultiItemEntity {
    public UserPermission userPermission;

    public UserPermission getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(UserPermission userPermission) {
        this.userPermission = userPermission;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}

/*
 * Serializable user with an id, a name, a phone, a numeric type and permission items; only name,
 * phone and permissions have setters. Being Serializable lets NotificationsFragment put it in an
 * intent Bundle to edit it.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    private Long id;
    private String userName;
    private String userPhone;
    private Integer userType;
    /**
     * The setter stores the given list and the getter returns that same object, so changes to a
     * returned list show up in the user.
     */
    private List<UserPermissionItem> userPermission;

    public Long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public Integer getUserType() {
        return userType;
    }

    public List<UserPermissionItem> getUserPermission() {
        return userPermission;
    }

    public void setUserPermission(List<UserPermissionItem> userPermission) {
        this.userPermission = userPermission;
    }

    /**
     * Includes the whole permission list through its elements' own toString.
     */
    @Override
    public String toString() {
        return "User{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userType=" + userType +
                ", userPermission=" + userPermission +
                '}';
    }
}

/*
 * Lazily created shared LiveData whose value is the object itself, holding a list of
 * UserPermission.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.UserPermission;

import java.util.ArrayList;

public class HomeLiveData extends LiveData<HomeLiveData> {


    public static HomeLiveData homeLiveData;

    public static HomeLiveData getInstance() {
        if (homeLiveData == null) {
            homeLiveData = new HomeLiveData();
        }
        return homeLiveData;
    }

    private ArrayList<UserPermission> userPermissions = new ArrayList<UserPermission>();

    public ArrayList<UserPermission> getUserPermissions() {
        return userPermissions;
    }

    public void setUserPermissions(ArrayList<UserPermission> userPermissions) {
        this.userPermissions = userPermissions;
        // postValue delivers on the main thread, so this setter may be called from any thread;
        // observers read the new list from the emitted object.
        this.postValue(this);
    }

}

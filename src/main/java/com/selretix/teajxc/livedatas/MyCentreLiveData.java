/*
 * Lazily created shared LiveData that holds origin areas, an account, a user list and the current
 * user, and emits itself as its value. setAllInfo, addArea and addCommonUser change state and
 * notify observers with setValue, so they must run on the main thread. The plain setters replace
 * fields without notifying anyone.
 */
package com.selretix.teajxc.livedatas;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.Account;
import com.selretix.teajxc.bean.OriginArea;
import com.selretix.teajxc.bean.User;

import java.util.ArrayList;
import java.util.List;

public class MyCentreLiveData extends LiveData<MyCentreLiveData> {


    public static MyCentreLiveData myCentreLiveData;

    User currentUser;

    public static MyCentreLiveData getInstance() {
        if (myCentreLiveData == null) {
            myCentreLiveData = new MyCentreLiveData();
        }
        return myCentreLiveData;
    }

    List<OriginArea> areas = new ArrayList<>();
    Account account = new Account();
    List<User> users = new ArrayList<>();


    public List<OriginArea> getAreas() {
        return areas;
    }

    public void setAreas(List<OriginArea> areas) {
        this.areas = areas;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Refills the existing lists in place, so list references obtained earlier from getAreas or
     * getUsers see the new contents.
     */
    public void setAllInfo(List<OriginArea> originAreaList, Account account, List<User> owned_users, User currentUser) {
        areas.clear();
        for (OriginArea originArea : originAreaList) {
            areas.add(originArea);
        }
        users.clear();
        for (User ownedUser : owned_users) {
            users.add(ownedUser);
        }
        this.account = account;
        this.currentUser = currentUser;

        this.setValue(this);
    }

    public void addArea(OriginArea thisOne) {
        areas.add(thisOne);
        this.setValue(this);
    }

    public void addCommonUser(User thisUser) {
        // 已存在则只更新权限，否则插入到第二个位置
        boolean haveIt=false;
        for (User tempUser : users) {
            // Ids are compared with equals on the listed user's id.
            if (tempUser.getId().equals(thisUser.getId())) {
                haveIt = true;
                tempUser.setUserPermission(thisUser.getUserPermission());
                Log.d("TAG", "addCommonUser: true"+thisUser);
                break;
            }
        }
        if (!haveIt){
            // Inserting at index 1 needs at least one user already in the list; on an empty list
            // it throws IndexOutOfBoundsException. For [A, B], adding C gives [A, C, B].
            users.add(1,thisUser);
        }
        this.setValue(this);
    }
}

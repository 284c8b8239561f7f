/*
 * Keeps two consent flags in one lazily created shared instance and publishes the instance itself
 * on each flag change. It records in change_type which flag was set, so an observer can branch on
 * it.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.LiveData;

public class UserAgreePolicyLiveData extends LiveData<UserAgreePolicyLiveData> {

    public static UserAgreePolicyLiveData userAgreePolicyLiveData;

    private boolean is_user_agree_policy = false; // 用户是否同意用户协议与隐私政策

    private boolean is_permission_granted; // 用户是否授予相关权限

    int change_type;// 变化的字段 1.is_user_agree_policy 2. is_permission_granted


    /**
     * Created on first call; every later call returns the same object.
     */
    public static UserAgreePolicyLiveData getInstance() {
        if (userAgreePolicyLiveData == null) {
            userAgreePolicyLiveData = new UserAgreePolicyLiveData();
        }
        return userAgreePolicyLiveData;
    }

    public boolean isIs_user_agree_policy() {
        return is_user_agree_policy;
    }

    public void setIs_user_agree_policy(boolean is_user_agree_policy) {
        this.is_user_agree_policy = is_user_agree_policy;
        change_type = 1;
        setValue(this);
    }

    public boolean isIs_permission_granted() {
        return is_permission_granted;
    }

    public void setIs_permission_granted(boolean is_permission_granted) {
        this.is_permission_granted = is_permission_granted;
        change_type = 2;
        setValue(this);

    }

    public int getChange_type() {
        return change_type;
    }

    /**
     * Stores the code without publishing, unlike the two flag setters.
     */
    public void setChange_type(int change_type) {
        this.change_type = change_type;
    }

}

/*
 * Hands out the shared UserAgreePolicyLiveData, so every instance of this ViewModel observes and
 * changes the same consent flags.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class UserAgreePolicyViewModel extends ViewModel {

    private UserAgreePolicyLiveData userAgreePolicyLiveData;

    public UserAgreePolicyViewModel() {
        userAgreePolicyLiveData = UserAgreePolicyLiveData.getInstance();
    }

    public UserAgreePolicyLiveData getUserAgreePolicyLiveData() {
        return userAgreePolicyLiveData;
    }
}

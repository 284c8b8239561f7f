/*
 * Holds the process-wide MyCentreLiveData instance, fetched once in the constructor and returned
 * unchanged by the getter.
 */
package com.selretix.teajxc.ui.personal;

import androidx.lifecycle.ViewModel;

import com.selretix.teajxc.livedatas.MyCentreLiveData;

public class NotificationsViewModel extends ViewModel {

    private MyCentreLiveData myCentreLiveData ;
    public NotificationsViewModel() {
        myCentreLiveData = MyCentreLiveData.getInstance();
    }

    public MyCentreLiveData getMyCentreLiveData() {
        return myCentreLiveData;
    }
}

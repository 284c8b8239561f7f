/*
 * Hands out the shared HomeLiveData singleton, so every HomeViewModel returns the same live-data
 * object.
 */
package com.selretix.teajxc.ui.home;

import androidx.lifecycle.ViewModel;

import com.selretix.teajxc.livedatas.HomeLiveData;

public class HomeViewModel extends ViewModel {

    private HomeLiveData homeLiveData = HomeLiveData.getInstance();

    public HomeLiveData getHomeLiveData() {
        return homeLiveData;
    }
}

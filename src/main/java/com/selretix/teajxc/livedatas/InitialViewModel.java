/*
 * ViewModel that owns its own InitialLiveData for its whole lifetime, since getInstance always
 * builds a new one.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class InitialViewModel extends ViewModel {

    private InitialLiveData initialLiveData;

    public InitialViewModel() {
        this.initialLiveData = InitialLiveData.getInstance();
    }


    public InitialLiveData getInitialLiveData() {
        return initialLiveData;
    }


}

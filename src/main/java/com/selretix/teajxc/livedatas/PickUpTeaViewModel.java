/*
 * Keeps one PickUpTeaLiveData created with the ViewModel, so its state survives configuration
 * changes of the owning screen.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class PickUpTeaViewModel extends ViewModel {
    private PickUpTeaLiveData pickUpTeaLiveData = PickUpTeaLiveData.getInstance();

    public PickUpTeaLiveData getPickUpTeaLiveData() {
        return pickUpTeaLiveData;
    }
}

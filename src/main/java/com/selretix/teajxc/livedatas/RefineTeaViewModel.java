/*
 * Keeps one RefineTeaLiveData created with the ViewModel, so its state survives configuration
 * changes of the owning screen.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class RefineTeaViewModel extends ViewModel {
    private RefineTeaLiveData refineTeaLiveData = RefineTeaLiveData.getInstance();

    public RefineTeaLiveData getRefineTeaLiveData() {
        return refineTeaLiveData;
    }
}

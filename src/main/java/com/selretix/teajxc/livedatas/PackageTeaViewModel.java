/*
 * Keeps one PackageTeaLiveData created with the ViewModel, so its state survives configuration
 * changes of the owning screen.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class PackageTeaViewModel extends ViewModel {
    private PackageTeaLiveData packageTeaLiveData = PackageTeaLiveData.getInstance();

    public PackageTeaLiveData getPackageTeaLiveData() {
        return packageTeaLiveData;
    }

}

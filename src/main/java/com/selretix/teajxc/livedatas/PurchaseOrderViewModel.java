/*
 * Keeps one PurchaseTeaLiveData created with the ViewModel, so a screen's purchase order survives
 * configuration changes.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class PurchaseOrderViewModel extends ViewModel {
    PurchaseTeaLiveData purchaseTeaLiveData = PurchaseTeaLiveData.getInstance();

    public PurchaseTeaLiveData getPurchaseTeaLiveData() {
        return purchaseTeaLiveData;
    }
}

/*
 * Keeps one SaleOrderLiveData created with the ViewModel, so its state survives configuration
 * changes of the owning screen.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class SaleOrderViewModel extends ViewModel {
    private SaleOrderLiveData saleOrderLiveData = SaleOrderLiveData.getInstance();

    public SaleOrderLiveData getSaleOrderLiveData() {
        return saleOrderLiveData;
    }
}

/*
 * Wraps one SelectTeaLiveData per ViewModel; because getInstance builds a new object, separate
 * ViewModel instances share no selection state.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class SelectTeaViewModel extends ViewModel {

    private SelectTeaLiveData selectTeaLiveData;

    public SelectTeaViewModel() {
        selectTeaLiveData = SelectTeaLiveData.getInstance();
    }

    public SelectTeaLiveData getSelectTeaLiveData() {
        return selectTeaLiveData;
    }
}

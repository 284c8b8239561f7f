/*
 * Holds a pick-up form's fresh-leaf record, origin-area list, saved flag and product prefix, and
 * emits itself as the LiveData value. The setters for the leaf, the areas and the saved flag use
 * postValue, so they may be called from any thread. The prefix setter notifies nobody. No change
 * code is kept, so observers must re-read every field.
 */
package com.selretix.teajxc.livedatas;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.bean.OriginArea;

import java.util.ArrayList;
import java.util.List;

public class PickUpTeaLiveData extends LiveData<PickUpTeaLiveData> {
    private static final String TAG = "PickUpTeaLiveData";

    public static PickUpTeaLiveData getInstance() {
        return new PickUpTeaLiveData();
    }



    private String product_prefix;

    private boolean is_saved;
    private FreshLeaf freshLeaf;
    private List<OriginArea> originAreas;

    public FreshLeaf getFreshLeaf() {
        return freshLeaf;
    }

    public void setFreshLeaf(FreshLeaf freshLeaf) {
        this.freshLeaf = freshLeaf;
        postValue(this);
    }

    public List<OriginArea> getOriginAreas() {
        return originAreas;
    }

    public void setOriginAreas(List<OriginArea> originAreas) {
        this.originAreas = originAreas;
        postValue(this);

    }

    public boolean isIs_saved() {
        return is_saved;
    }

    public void setIs_saved(boolean is_saved) {
        this.is_saved = is_saved;
        postValue(this);

    }

    public String getProduct_prefix() {
        return product_prefix;
    }

    public void setProduct_prefix(String product_prefix) {
        this.product_prefix = product_prefix;
    }

    /**
     * Starts with an empty leaf and an empty area list, not saved, and logs the new leaf's
     * toString.
     */
    public PickUpTeaLiveData() {
        freshLeaf = new FreshLeaf();
        Log.d(TAG, "PickUpTeaLiveData: "+freshLeaf.toString());
        originAreas = new ArrayList<>();
        is_saved = false;
    }
}

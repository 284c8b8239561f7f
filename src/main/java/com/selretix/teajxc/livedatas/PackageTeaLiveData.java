/*
 * Holds a package-tea form's state as a LiveData whose value is the object itself. Observers
 * always receive the same instance and read getChangeType to learn which mutation fired. Notifying
 * mutators set a change code first and then call setValue, which LiveData requires on the main
 * thread. The display-list setter and the amount setter change state without notifying.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.bean.RefineTeaMaterial;
import com.selretix.teajxc.bean.RefineTeaMaterialToShow;

import java.util.ArrayList;
import java.util.List;

public class PackageTeaLiveData extends LiveData<PackageTeaLiveData> {
    private static final String TAG = "PackageTeaLiveData";

    /**
     * Returns a new instance on every call, not a shared one, so each ViewModel gets its own
     * state.
     */
    public static PackageTeaLiveData getInstance() {
        return new PackageTeaLiveData();
    }

    int changeType = 0;
    boolean is_save = false;
    private PackageTeaProduct packageTeaProduct;
    private List<RefineTeaMaterialToShow> refineTeaMaterialToShows;
    /**
     * Starts with a product that carries an empty material list, plus a separate empty display
     * list; adding display entries does not touch the product's list.
     */
    public PackageTeaLiveData() {
        packageTeaProduct = new PackageTeaProduct();
        List<RefineTeaMaterial> refineTeaMaterials = new ArrayList<>();
        packageTeaProduct.setRefineTeaMaterial(refineTeaMaterials);
        refineTeaMaterialToShows = new ArrayList<>();
    }
    /**
     * Updates the entry in place without notifying observers; index must be within the display
     * list.
     */
    public void setRefineTeaMaterialAmount(int index,int amount){
        getRefineTeaMaterialToShows().get(index).setAmount(amount);
    }

    public void addRefineTeaMaterialToShows(RefineTeaMaterialToShow refineTeaMaterialToShow) {
        boolean is_exist = false;
        for (int i = 0; i < getRefineTeaMaterialToShows().size(); i++) {
            // Entries are matched by refine-tea id; a duplicate leaves the list unchanged, but
            // observers are still notified with code 1.
            if (getRefineTeaMaterialToShows().get(i).getRefineTeaProduct().getRefineTeaId().equals(refineTeaMaterialToShow.getRefineTeaProduct().getRefineTeaId())) {
                is_exist = true;
            }
        }
        if (!is_exist) {
            getRefineTeaMaterialToShows().add(refineTeaMaterialToShow);

        }
        setChangeType(1);
        setValue(this);
    }



    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public boolean isIs_save() {
        return is_save;
    }

    public void setIs_save(boolean is_save) {
        this.is_save = is_save;
        setChangeType(4);
        setValue(this);
    }

    public PackageTeaProduct getPackageTeaProduct() {
        return packageTeaProduct;
    }

    public void setPackageTeaProduct(PackageTeaProduct packageTeaProduct) {
        this.packageTeaProduct = packageTeaProduct;
        // Same assignment as setPackageTeaProductRefreshAll; only the change code differs (2 here,
        // 3 there), so observers can react to each differently.
        setChangeType(2);
        setValue(this);
    }

    public void setPackageTeaProductRefreshAll(PackageTeaProduct packageTeaProduct) {
        this.packageTeaProduct = packageTeaProduct;
        setChangeType(3);
        setValue(this);
    }



    public List<RefineTeaMaterialToShow> getRefineTeaMaterialToShows() {
        return refineTeaMaterialToShows;
    }

    public void setRefineTeaMaterialToShows(List<RefineTeaMaterialToShow> refineTeaMaterialToShows) {
        this.refineTeaMaterialToShows = refineTeaMaterialToShows;
    }
}

/*
 * Tracks a refine-tea job: the chosen select-tea materials with their weights, the products to
 * make, a process record and a name prefix, published as a LiveData whose value is itself. Each
 * notifying method sets a change code before setValue: 1 for material list edits, 3 for weight
 * totals, 11 and 12 for product additions, 31 for the process and 32 for the saved flag. Observers
 * branch on getChangeType. Materials feed sumTotalWeight, and the major material sets
 * select_tea_product_prefix. Plain setters, setSelectTeaProductSpec and the server product list
 * change state without notifying.
 */
package com.selretix.teajxc.livedatas;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.RefineTeaProcess;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.bean.SelectTeaMaterialToShow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RefineTeaLiveData extends LiveData<RefineTeaLiveData> {
    private static final String TAG = "RefineTeaLiveData";
    public static RefineTeaLiveData getInstance() {
        return new RefineTeaLiveData();
    }

    int changeType = 0;
    boolean is_save = false;
    /**
     * Cached sum of the material weights, written through setTotalWeight, which sumTotalWeight
     * calls.
     */
    BigDecimal totalWeight=BigDecimal.valueOf(0);
    /**
     * Derived from the major material's name when one is added; empty until then.
     */
    String select_tea_product_prefix = "";
    private RefineTeaProcess refineTeaProcess;
    private List<SelectTeaMaterialToShow> selectTeaMaterialToShows;
    private List<RefineTeaProduct> refineTeaProducts;
    private List<RefineTeaProduct> refineTeaProductsFromServer;
    /**
     * Starts with a blank process and three empty lists.
     */
    public RefineTeaLiveData() {
        InitialTea initialTea=new InitialTea();

        initialTea.setFreshLeafMaterial(new ArrayList<>());
        refineTeaProcess = new RefineTeaProcess();
        refineTeaProducts = new ArrayList<>();
        selectTeaMaterialToShows = new ArrayList<>();
        refineTeaProductsFromServer = new ArrayList<>();

    }

    public void addSelectTeaMaterialToShows(SelectTeaMaterialToShow selectTeaMaterialToShow) {

        //when is_major_select_tea_material, add to first in selectTeaMaterialToShows, replacing the previous major one
        System.out.println("add"+selectTeaMaterialToShow.toString());
        System.out.println("add"+getSelectTeaMaterialToShows());
        // A major material is moved to the head. First the first entry with the same select-tea id
        // is removed, then the first remaining entry flagged major, and then the new one is
        // inserted at index 0. While the list is changed only here, at most one major entry exists
        // and it sits first.
        if (selectTeaMaterialToShow.getIs_major_select_tea_material()) {
            for(int i=0;i<selectTeaMaterialToShows.size();i++){
                if(selectTeaMaterialToShows.get(i).getSelectTeaProduct().getSelectedTeaId().equals(selectTeaMaterialToShow.getSelectTeaProduct().getSelectedTeaId())){
                    selectTeaMaterialToShows.remove(i);
                    break;
                }
            }

            for(int i=0;i<selectTeaMaterialToShows.size();i++){
                if(selectTeaMaterialToShows.get(i).getIs_major_select_tea_material()){
                    selectTeaMaterialToShows.remove(i);
                    break;
                }

            }
            selectTeaMaterialToShows.add(0, selectTeaMaterialToShow);
            // Example: a six-character name leaves its first four characters as the prefix; a name
            // under two characters makes substring throw.
            select_tea_product_prefix = selectTeaMaterialToShow.getSelectTeaProduct().getSelectedTeaName().substring(0, selectTeaMaterialToShow.getSelectTeaProduct().getSelectedTeaName().length() - 2);//去掉后两位

        } else {
            System.out.println("add"+"other");
            boolean is_exist=false;
            for(int i=0;i<selectTeaMaterialToShows.size();i++){
                if(selectTeaMaterialToShows.get(i).getSelectTeaProduct().getSelectedTeaId().equals(selectTeaMaterialToShow.getSelectTeaProduct().getSelectedTeaId())){
                    is_exist=true;
                    System.out.println("add"+"other exist");
                    break;
                }

            }
            if(!is_exist){
                System.out.println("add"+"other add");
                selectTeaMaterialToShows.add(selectTeaMaterialToShow);
            }

        }
        setChangeType(1);
        setValue(this);
    }





    /**
     * Recomputes from zero over all materials and counts a null weight as zero: weights 1.5, null
     * and 2 give 3.5. The local total shadows the field, which is written through setTotalWeight
     * before observers are notified with code 3.
     */
    public void sumTotalWeight(){
        BigDecimal totalWeight=BigDecimal.valueOf(0);
        for(int i=0;i<getSelectTeaMaterialToShows().size();i++){
            BigDecimal weight=BigDecimal.valueOf(0);
            if ((getSelectTeaMaterialToShows().get(i).getSelect_tea_material_weight()!=null)){
                weight=getSelectTeaMaterialToShows().get(i).getSelect_tea_material_weight();
            }
            totalWeight=totalWeight.add(weight);
        }
        Log.d(TAG, "sumTotalWeight: "+totalWeight);
        setTotalWeight(totalWeight);
        setChangeType(3);
        setValue(this);
    }

    /**
     * Writes one material's weight and then re-totals, so every weight edit notifies observers
     * with code 3.
     */
    public void setSelectTeaMaterialWeight(int position, BigDecimal weight) {
        getSelectTeaMaterialToShows().get(position).setSelect_tea_material_weight(weight);
        sumTotalWeight();
    }

    /**
     * Changes the spec of the refine product at position in getRefineTeaProducts, not of a
     * material, and does not notify.
     */
    public void setSelectTeaProductSpec(int position, int spec) {
        getRefineTeaProducts().get(position).setSpec(spec);
    }


    /**
     * Adds a product unless one with equal product type and spec is already listed; only an actual
     * addition notifies, with code 11.
     */
    public void addRefineTeaProduct(RefineTeaProduct refineTeaProduct) {
        Log.d(TAG, "addSelectTeaProduct: ");
        boolean is_exist = false;
        for (int i = 0; i < getRefineTeaProducts().size(); i++) {
            Log.d(TAG, "addSelectTeaProduct: "+ getRefineTeaProducts().get(i));
            // equals is called on the listed product's type and spec, so those must be non-null. A
            // null type or spec on the incoming product simply never matches.
            if (getRefineTeaProducts().get(i).getProductType().equals(refineTeaProduct.getProductType()) && getRefineTeaProducts().get(i).getSpec().equals(refineTeaProduct.getSpec())) {
                is_exist = true;
                Log.d(TAG, "addSelectTeaProduct: "+"is_exist");
                break;
            }
        }
        if (!is_exist) {
            Log.d(TAG, "addSelectTeaProduct: "+"!is_exist");
            getRefineTeaProducts().add(refineTeaProduct);

            setChangeType(11);
            setValue(this);
        }
    }

    /**
     * Same duplicate rule as addRefineTeaProduct, but a new product is announced with code 12
     * instead of 11, so observers can tell the two paths apart.
     */
    public void addRefineTeaProductWithName(RefineTeaProduct refineTeaProduct) {
        Log.d(TAG, "addSelectTeaProduct: ");
        boolean is_exist = false;
        for (int i = 0; i < getRefineTeaProducts().size(); i++) {
            Log.d(TAG, "addSelectTeaProduct: "+ getRefineTeaProducts().get(i));
            if (getRefineTeaProducts().get(i).getProductType().equals(refineTeaProduct.getProductType()) && getRefineTeaProducts().get(i).getSpec().equals(refineTeaProduct.getSpec())) {
                is_exist = true;
                Log.d(TAG, "addSelectTeaProduct: "+"is_exist");
                break;
            }
        }
        if (!is_exist) {
            Log.d(TAG, "addSelectTeaProduct: "+"!is_exist");
            getRefineTeaProducts().add(refineTeaProduct);

            setChangeType(12);
            setValue(this);
        }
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

    /**
     * Notifies with code 32 whether or not the flag actually changed.
     */
    public void setIs_save(boolean is_save) {
        this.is_save = is_save;
        setChangeType(32);
        setValue(this);
    }


    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

    public String getSelect_tea_product_prefix() {
        return select_tea_product_prefix;
    }

    public void setSelect_tea_product_prefix(String select_tea_product_prefix) {
        this.select_tea_product_prefix = select_tea_product_prefix;
    }

    public RefineTeaProcess getRefineTeaProcess() {
        return refineTeaProcess;
    }

    public void setRefineTeaProcess(RefineTeaProcess refineTeaProcess) {
        this.refineTeaProcess = refineTeaProcess;
        setChangeType(31);
        setValue(this);
    }

    public List<RefineTeaProduct> getRefineTeaProducts() {
        return refineTeaProducts;
    }

    public void setRefineTeaProducts(List<RefineTeaProduct> refineTeaProducts) {
        this.refineTeaProducts = refineTeaProducts;
    }

    public List<RefineTeaProduct> getRefineTeaProductsFromServer() {
        return refineTeaProductsFromServer;
    }

    public void setRefineTeaProductsFromServer(List<RefineTeaProduct> refineTeaProductsFromServer) {
        this.refineTeaProductsFromServer = refineTeaProductsFromServer;
    }

    public List<SelectTeaMaterialToShow> getSelectTeaMaterialToShows() {
        return selectTeaMaterialToShows;
    }

    public void setSelectTeaMaterialToShows(List<SelectTeaMaterialToShow> selectTeaMaterialToShows) {
        this.selectTeaMaterialToShows = selectTeaMaterialToShows;
    }

    public static String getTAG() {
        return TAG;
    }
}

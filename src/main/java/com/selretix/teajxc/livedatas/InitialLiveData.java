/*
 * Collects the fresh-leaf materials chosen for an InitialTea record, keeps their total weight, and
 * turns them into the record's material and brief lists. It is a LiveData whose value is the
 * object itself. Mutating setters store a code in changeType and post, so observers read
 * changeType to see what changed: 1 material added, 3 total weight, 4 record replaced, 5 list
 * replaced, 32 save flag. postValue keeps only the latest pending value, so changes posted before
 * the main thread runs arrive as one, carrying the last code. saveData runs last and uses the
 * totalWeight set by sumTotalWeight.
 */
package com.selretix.teajxc.livedatas;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.FreshLeafMaterial;
import com.selretix.teajxc.bean.FreshLeafMaterialToShow;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.MaterialBrief;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class InitialLiveData extends LiveData<InitialLiveData> {

    private static final String TAG = "InitialLiveData";
    //数据处理类。
    private InitialTea initialTea;

    int changeType = 0;
    /**
     * Stays null until a major material is added.
     */
    String initial_tea_prefix;

    private List<FreshLeafMaterialToShow> freshLeafMaterialToShows;

    /**
     * A new instance starts with non-null material and display lists.
     */
    public InitialLiveData() {
        InitialTea initialTea = new InitialTea();
        initialTea.setFreshLeafMaterial(new ArrayList<>());
        this.initialTea = initialTea;
        freshLeafMaterialToShows = new ArrayList<>();
    }

    public static InitialLiveData getInstance() {
        // Returns a new instance on every call; there is no shared singleton.
        return new InitialLiveData();
    }

    boolean is_save = false;

    public boolean isIs_save() {
        return is_save;
    }

    public void setIs_save(boolean is_save) {
        this.is_save = is_save;
        // Code 32 marks a change of the save flag.
        changeType = 32;
        this.postValue(this);
    }

    public InitialTea getInitialTea() {
        return initialTea;
    }

    public void setInitialTea(InitialTea initialTea) {
        this.initialTea = initialTea;
        this.setChangeType(4);
        this.postValue(InitialLiveData.this);
    }

    public List<FreshLeafMaterialToShow> getFreshLeafMaterialToShows() {
        return freshLeafMaterialToShows;
    }

    public void setFreshLeafMaterialToShows(List<FreshLeafMaterialToShow> freshLeafMaterialToShows) {
        this.freshLeafMaterialToShows = freshLeafMaterialToShows;
        this.setChangeType(5);
        this.postValue(this);
    }

    public void setFreshLeafMaterialWeight(int position, BigDecimal weight) {
        // position indexes the displayed list; the total is recomputed right after and posted with
        // code 3.
        getFreshLeafMaterialToShows().get(position).setFresh_leaf_material_weight(weight);
//        更新重量的数据
        sumTotalWeight();
    }

    public void addFreshLeafMaterialToShows(FreshLeafMaterialToShow freshLeafMaterialToShow) {
        System.out.println("add" + freshLeafMaterialToShow.toString());
        System.out.println("add" + getFreshLeafMaterialToShows());
        // A major material stays unique and first. The first entry with the same fresh leaf id is
        // removed, then the first remaining major entry is removed, and the new one is inserted at
        // index 0.
        if (freshLeafMaterialToShow.getIs_major_fresh_leaf_material()) {
            for (int i = 0; i < freshLeafMaterialToShows.size(); i++) {
                if (freshLeafMaterialToShows.get(i).getFreshLeafBrowse().getFreshLeafId().equals(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafId())) {
                    freshLeafMaterialToShows.remove(i);
                    break;
                }
            }
//            为了不让主料出现两个，移除掉原先的primary
            for (int i = 0; i < freshLeafMaterialToShows.size(); i++) {
                if (freshLeafMaterialToShows.get(i).getIs_major_fresh_leaf_material()) {
                    freshLeafMaterialToShows.remove(i);
                    break;
                }
            }
            freshLeafMaterialToShows.add(0, freshLeafMaterialToShow);
            if (TextUtils.isEmpty(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafName())) {
                setInitial_tea_prefix("");
            } else {
                // The prefix is the material name with 鲜叶 replaced by 毛茶, so "A鲜叶" becomes "A毛茶";
                // an empty name gives an empty prefix.
                setInitial_tea_prefix(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafName().replace("鲜叶", "毛茶"));
            }
        } else {
            System.out.println("add other");
            // A non-major material is appended only when no entry has its fresh leaf id, so adding
            // it twice leaves a single entry.
            boolean is_exist = false;
            for (int i = 0; i < freshLeafMaterialToShows.size(); i++) {
                if (freshLeafMaterialToShows.get(i).getFreshLeafBrowse().getFreshLeafId().equals(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafId())) {
                    System.out.println("add other exist");
                    is_exist=true;
                    break;
                }
            }
            if (!is_exist){
                System.out.println("add other add");
                freshLeafMaterialToShows.add(freshLeafMaterialToShow);

            }

        }
        // Adding does not touch totalWeight; sumTotalWeight recomputes it separately.
        this.setChangeType(1);
        this.postValue(this);
    }

    public void sumTotalWeight() {
        BigDecimal totalWeight = BigDecimal.valueOf(0L);
        BigDecimal weight ;
        // Null weights count as zero: weights 2.5, null and 1.5 total 4.0.
        for (int i = 0; i < getFreshLeafMaterialToShows().size(); i++) {
            weight= BigDecimal.valueOf(0L);
            if (getFreshLeafMaterialToShows().get(i).getFresh_leaf_material_weight() != null){
                weight=getFreshLeafMaterialToShows().get(i).getFresh_leaf_material_weight();
            }
            totalWeight=totalWeight.add(weight);
        }
        Log.d(TAG, "sumTotalWeight: "+totalWeight);
        setTotalWeight(totalWeight);

        setChangeType(3);
        this.postValue(this);
    }

    public String getInitial_tea_prefix() {
        return initial_tea_prefix;
    }

    public void setInitial_tea_prefix(String initial_tea_prefix) {
        this.initial_tea_prefix = initial_tea_prefix;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /**
     * Changes only through setTotalWeight, which sumTotalWeight calls; until then it reflects the
     * last sum, not the current list.
     */
    BigDecimal totalWeight = BigDecimal.valueOf(0L);

    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

    /**
     * Builds one FreshLeafMaterial and one MaterialBrief per displayed entry, in list order, then
     * replaces both lists on the record. It posts nothing to observers.
     */
    public void saveData() {
        List<FreshLeafMaterial> freshLeafMaterials=new ArrayList<>();
        List<MaterialBrief> materialBriefs=new ArrayList<>();
        for (FreshLeafMaterialToShow freshLeafMaterialToShow:getFreshLeafMaterialToShows()){
            FreshLeafMaterial freshLeafMaterial=new FreshLeafMaterial();
            MaterialBrief materialBrief=new MaterialBrief();
            freshLeafMaterial.setFresh_leaf_id(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafId());
            materialBrief.setMaterial_id(freshLeafMaterialToShow.getFreshLeafBrowse().getFreshLeafId());
            freshLeafMaterial.setWeight(freshLeafMaterialToShow.getFresh_leaf_material_weight());
            freshLeafMaterial.setIs_major_material(freshLeafMaterialToShow.getIs_major_fresh_leaf_material());
            materialBrief.setIs_major_material(freshLeafMaterialToShow.getIs_major_fresh_leaf_material());
            Log.d(TAG, "saveData:tt "+totalWeight);
            // 未填写重量的原料不计算占比
            if(totalWeight.compareTo(BigDecimal.ZERO)!=0 && freshLeafMaterialToShow.getFresh_leaf_material_weight()!=null){
               // Share of the total to four decimals, rounding half up: 1.5 of 4.0 gives 0.3750. A
               // zero total leaves every percent unset, which also avoids dividing by zero.
               materialBrief.setPercent(freshLeafMaterialToShow.getFresh_leaf_material_weight().divide(totalWeight,4,BigDecimal.ROUND_HALF_UP));
            }
            freshLeafMaterials.add(freshLeafMaterial);
            materialBriefs.add(materialBrief);
        }
        getInitialTea().setFreshLeafMaterial(freshLeafMaterials);
        getInitialTea().setFreshLeafMaterialBrief(materialBriefs);
        Log.d(TAG, "saveData: "+getInitialTea().getFreshLeafMaterial());
    }
}

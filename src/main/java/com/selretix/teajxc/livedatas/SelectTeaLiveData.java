/*
 * Holds the chosen raw materials, the product rows, a process record, a save flag and a computed
 * total weight, and publishes itself as its own LiveData value. Each mutating method edits the
 * lists in place, stores a numeric change code and then calls setValue(this). Observers therefore
 * always receive this same object and must read getChangeType() to tell which part changed.
 * Material additions keep at most one major entry at the head of the list and derive a name prefix
 * from it, while weight edits recompute the total. Some setters only store a field and notify
 * nobody.
 */
package com.selretix.teajxc.livedatas;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.bean.InitialTeaMaterialToShow;
import com.selretix.teajxc.bean.SelectTeaProcess;
import com.selretix.teajxc.bean.SelectTeaProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SelectTeaLiveData extends LiveData<SelectTeaLiveData> {

    private static final String TAG = "SelectTeaLiveData";

    /**
     * Replaced wholesale by setSelectTeaProcess, which publishes change code 31.
     */
    private SelectTeaProcess selectTeaProcess;

    public List<SelectTeaProduct> getSelectTeaProducts() {
        return selectTeaProducts;
    }

    /**
     * Replaces the product list by reference and publishes change code 21; later calls to
     * addSelectTeaProduct or setProductWeight act on the list passed in here.
     */
    public void setSelectTeaProducts(List<SelectTeaProduct> selectTeaProducts) {
        this.selectTeaProducts = selectTeaProducts;
        setChangeType(21);
        setValue(this);
    }

    /**
     * Starts with one blank product from the constructor, so a fresh instance has size 1, not 0.
     */
    private List<SelectTeaProduct> selectTeaProducts;

    private List<InitialTeaMaterialToShow>  initialTeaMaterialToShows; // 所使用的毛茶原料

    private List<SelectTeaProduct> selectTeaProductsFromServer; // 从服务器中获取的已保存的成品

    /**
     * Set only by the major-material branch of the two add methods or by its setter, and never
     * published on its own.
     */
    String select_tea_product_prefix = ""; // 用于保存需要筛选的加工成品的前缀

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    /**
     * Last change code written before setValue: 1 material added, 3 total recomputed, 11 or 12
     * product added, 21 product list replaced, 31 process replaced, 32 save flag changed. It keeps
     * that value until another mutator overwrites it.
     */
    int changeType = 0;

    public boolean isIs_save() {
        return is_save;
    }

    /**
     * Publishes change code 32 even when the flag is set to the value it already has.
     */
    public void setIs_save(boolean is_save) {
        this.is_save = is_save;
        setChangeType(32);
        setValue(this);
    }

    boolean is_save = false; //是否点击了保存按钮

    /**
     * Derived value written by sumTotalWeight from the material weights; setTotalWeight alone
     * stores it without notifying.
     */
    BigDecimal totalWeight = BigDecimal.valueOf(0);

    public BigDecimal getTotalWeight() {
        return totalWeight;
    }

    public void setTotalWeight(BigDecimal totalWeight) {
        this.totalWeight = totalWeight;
    }

    /**
     * Leaves every list non-null so callers can index and iterate without null checks; the product
     * list gets one default entry.
     */
    public SelectTeaLiveData() {
        InitialTea initialTea = new InitialTea();
        initialTea.setFreshLeafMaterial(new ArrayList<>());
        selectTeaProcess = new SelectTeaProcess();
        selectTeaProducts = new ArrayList<>();
        SelectTeaProduct selectTeaProduct = new SelectTeaProduct();
        selectTeaProducts.add(selectTeaProduct);
        initialTeaMaterialToShows = new ArrayList<>();
        selectTeaProductsFromServer = new ArrayList<>();
    }

    /**
     * Builds a new instance on every call, unlike the getInstance methods of the other LiveData
     * classes in this package, so each caller gets separate state.
     */
    public static SelectTeaLiveData getInstance() {
        return new SelectTeaLiveData();
    }

    public SelectTeaProcess getSelectTeaProcess() {
        return selectTeaProcess;
    }

    public void setSelectTeaProcess(SelectTeaProcess selectTeaProcess) {
        this.selectTeaProcess = selectTeaProcess;
        setChangeType(31);
        setValue(this);
    }

    public List<InitialTeaMaterialToShow> getInitialTeaMaterialToShows() {
        return initialTeaMaterialToShows;
    }

    /**
     * Stores the list by reference without calling setValue, so observers are not notified until a
     * later mutator publishes.
     */
    public void setInitialTeaMaterialToShows(List<InitialTeaMaterialToShow> initialTeaMaterialToShows) {
        this.initialTeaMaterialToShows = initialTeaMaterialToShows;
    }

    /**
     * A major material removes any entry with the same id and the current major entry, then goes
     * to index 0 and sets the product prefix; a non-major one is appended only if its id is
     * absent. Example: [A(major), B, C] plus major C2 with C's id gives [B] after the two removals
     * and [C2, B] after insertion. Ids are compared with equals, so an entry with a null id throws
     * NullPointerException.
     */
    public void addInitialTeaMaterialToShows(InitialTeaMaterialToShow initialTeaMaterialToShow) {
        System.out.println("add"+initialTeaMaterialToShow.toString());
        System.out.println("add"+getInitialTeaMaterialToShows());
        boolean is_exist = false;

        if (initialTeaMaterialToShow.getIs_major_initial_tea_material()) {
            for(int i = 0; i < this.initialTeaMaterialToShows.size(); i ++) {
                if (this.initialTeaMaterialToShows.get(i).getInitialTea().getInitialTeaId().equals(initialTeaMaterialToShow.getInitialTea().getInitialTeaId())) {
                    this.initialTeaMaterialToShows.remove(i);
                    break;
                }
            }
            // Runs after the id removal, so an entry matching both tests is removed only once.
            // Only the first major match is removed.
            for (int i = 0; i < this.initialTeaMaterialToShows.size(); i++) {
                if (this.initialTeaMaterialToShows.get(i).getIs_major_initial_tea_material()) {
                    this.initialTeaMaterialToShows.remove(i);
                    break;
                }
            }
            // Index 0 keeps the major material at the head of the list.
            this.initialTeaMaterialToShows.add(0, initialTeaMaterialToShow);

           // A null or empty name clears the prefix; otherwise the prefix is the name with every
           // occurrence of "毛茶" removed.
           if (TextUtils.isEmpty(initialTeaMaterialToShow.getInitialTea().getInitialTeaName())) {
               select_tea_product_prefix = "";
           } else {
               select_tea_product_prefix = initialTeaMaterialToShow.getInitialTea().getInitialTeaName().replace("毛茶", "");
           }
        } else {
            System.out.println("add other");
            for(int i = 0; i< getInitialTeaMaterialToShows().size(); i ++) {
                if (getInitialTeaMaterialToShows().get(i).getInitialTea().getInitialTeaId().equals(initialTeaMaterialToShow.getInitialTea().getInitialTeaId())) {
                    System.out.println("add other exist");
                    is_exist = true;
                    break;
                }
            }
            // A matching id leaves the existing entry untouched and drops the new object,
            // including any weight it carries, yet the method still publishes change code 1.
            if (!is_exist) {
                System.out.println("add other add");
                this.initialTeaMaterialToShows.add(initialTeaMaterialToShow);
            }
        }
        setChangeType(1);
        setValue(this);
    }

    /**
     * Adds up every material weight, treating null as zero, then stores the sum and publishes
     * change code 3. Example: weights 2.5, null and 1.5 give 4.0, and an empty list gives 0.
     * BigDecimal keeps the sum exact, with the scale of the largest operand.
     */
    public void sumTotalWeight() {
        BigDecimal totalWeight = BigDecimal.valueOf(0);
        for(int i = 0; i<getInitialTeaMaterialToShows().size(); i ++) {
            BigDecimal weight = BigDecimal.valueOf(0);
            if (getInitialTeaMaterialToShows().get(i).getInitial_tea_material_weight() != null) {
                weight = getInitialTeaMaterialToShows().get(i).getInitial_tea_material_weight();
            }
            totalWeight = totalWeight.add(weight);
        }

        Log.d(TAG, "sumTotalWeight: " + totalWeight);

        setTotalWeight(totalWeight);
        setChangeType(3);
        setValue(this);
    }

    /**
     * i must be a valid index into the material list, or get throws IndexOutOfBoundsException. The
     * total is recomputed and published after each edit.
     */
    public void setInitialTeaMaterialWeight(int i, BigDecimal initial_tea_material_weight) {
        getInitialTeaMaterialToShows().get(i).setInitial_tea_material_weight(initial_tea_material_weight);
        sumTotalWeight();

    }

    /**
     * Writes the amount on product i, then calls sumTotalWeight, which reads only the material
     * weights, so the published total depends on materials alone.
     */
    public void setProductWeight(int i, BigDecimal amount) {
        getSelectTeaProducts().get(i).setAmount(amount);
        sumTotalWeight();
    }

    /**
     * Performs the same steps and publishes the same change code 1 as
     * addInitialTeaMaterialToShows.
     */
    public void addInitialTeaMaterialtoShow(InitialTeaMaterialToShow initialTeaMaterialToShow) {
        System.out.println("add"+initialTeaMaterialToShow.toString());
        System.out.println("add"+getInitialTeaMaterialToShows());
        boolean is_exist = false;

        if (initialTeaMaterialToShow.getIs_major_initial_tea_material()) {
            for(int i = 0; i < this.initialTeaMaterialToShows.size(); i ++) {
                if (this.initialTeaMaterialToShows.get(i).getInitialTea().getInitialTeaId().equals(initialTeaMaterialToShow.getInitialTea().getInitialTeaId())) {
                    this.initialTeaMaterialToShows.remove(i);
                    break;
                }
            }
            for (int i = 0; i < this.initialTeaMaterialToShows.size(); i++) {
                if (this.initialTeaMaterialToShows.get(i).getIs_major_initial_tea_material()) {
                    this.initialTeaMaterialToShows.remove(i);
                    break;
                }
            }
            this.initialTeaMaterialToShows.add(0, initialTeaMaterialToShow);

            if (TextUtils.isEmpty(initialTeaMaterialToShow.getInitialTea().getInitialTeaName())) {
                select_tea_product_prefix = "";
            } else {
                select_tea_product_prefix = initialTeaMaterialToShow.getInitialTea().getInitialTeaName().replace("毛茶", "");
            }
        } else {
            System.out.println("add other");
            for(int i = 0; i< this.initialTeaMaterialToShows.size(); i ++) {
                if (this.initialTeaMaterialToShows.get(i).getInitialTea().getInitialTeaId().equals(initialTeaMaterialToShow.getInitialTea().getInitialTeaId())) {
                    System.out.println("add other exist");
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist) {
                System.out.println("add other add");
                this.initialTeaMaterialToShows.add(initialTeaMaterialToShow);
            }
        }
        setChangeType(1);
        setValue(this);
    }

    /**
     * Appends the product only when no existing product has the same getProductType value under
     * ==, then publishes change code 11. A matching type leaves the list unchanged and publishes
     * nothing.
     */
    public void addSelectTeaProduct(SelectTeaProduct selectTeaProduct) {
        Log.d(TAG, "addSelectTeaProduct: ");
        boolean is_exist = false;
        for(int i = 0; i<getSelectTeaProducts().size(); i ++) {
            Log.d(TAG, "addSelectTeaProduct: " + getSelectTeaProducts().get(i));
            if (getSelectTeaProducts().get(i).getProductType() == selectTeaProduct.getProductType()) {
                is_exist = true;
                Log.d(TAG, "addSelectTeaProduct: is_exist");
                break;
            }
        }
        if (!is_exist) {
            Log.d(TAG, "addSelectTeaProduct: !is_exist");
            getSelectTeaProducts().add(selectTeaProduct);
            setChangeType(11);
            setValue(this);
        }
    }

    public void addSavedSelectTeaProduct(SelectTeaProduct selectTeaProduct) {

    }

    /**
     * Same type check as addSelectTeaProduct, but publishes change code 12 instead of 11, the only
     * difference observers can see.
     */
    public void addSelectTeaProductWithName(SelectTeaProduct selectTeaProduct) {
        Log.d(TAG, "addSelectTeaProduct: ");
        boolean is_exist = false;
        for(int i = 0; i<getSelectTeaProducts().size(); i ++) {
            Log.d(TAG, "addSelectTeaProduct: " + getSelectTeaProducts().get(i));
            if (getSelectTeaProducts().get(i).getProductType() == selectTeaProduct.getProductType()) {
                is_exist = true;
                Log.d(TAG, "addSelectTeaProduct: is_exist");
                break;
            }
        }
        if (!is_exist) {
            Log.d(TAG, "addSelectTeaProduct: !is_exist");
            getSelectTeaProducts().add(selectTeaProduct);
            setChangeType(12);
            setValue(this);
        }
    }

    public String getSelect_tea_product_prefix() {
        return select_tea_product_prefix;
    }

    public void setSelect_tea_product_prefix(String select_tea_product_prefix) {
        this.select_tea_product_prefix = select_tea_product_prefix;
    }

    public List<SelectTeaProduct> getSelectTeaProductsFromServer() {
        return selectTeaProductsFromServer;
    }

    /**
     * Stores the list without notifying observers.
     */
    public void setSelectTeaProductsFromServer(List<SelectTeaProduct> selectTeaProductsFromServer) {
        this.selectTeaProductsFromServer = selectTeaProductsFromServer;
    }

    public static String getTAG() {
        return TAG;
    }
}

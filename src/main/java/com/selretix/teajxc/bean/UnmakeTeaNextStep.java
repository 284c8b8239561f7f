/*
 * Builds display rows for the next production step from any of five product kinds, keeping type,
 * barcode, name, amount, stock, and the product's commit time as make_time. The static getNextStep
 * is the entry point: it deserializes a JSON array into the product class chosen by a type code
 * and maps each element through the matching constructor. Each call builds its own Gson instance,
 * so calls share no state.
 */
package com.selretix.teajxc.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.selretix.teajxc.utils.TimestampTypeAdapter;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UnmakeTeaNextStep {
    int type; //产品类型
    String  barCode;
    String  name;
    /**
     * Filled from the source product's commitTime, so it is null whenever that value is null.
     */
    Timestamp make_time;
    BigDecimal  amount;
    BigDecimal stock;   //库存

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Timestamp getMake_time() {
        return make_time;
    }

    public void setMake_time(Timestamp time) {
        this.make_time = time;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getStock() {
        return stock;
    }

    public void setStock(BigDecimal stock) {
        this.stock = stock;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public UnmakeTeaNextStep(FreshLeaf freshLeaf){
        type = freshLeaf.getProductType().intValue();
        this.barCode = freshLeaf.getBarCode();
        this.name = freshLeaf.getFreshLeafName();
        this.make_time = freshLeaf.getCommitTime();
        this.amount = freshLeaf.getAmount();
        this.stock = freshLeaf.getStock();
    }

    public UnmakeTeaNextStep(InitialTea initialTea){
        type = initialTea.getProductType().intValue();
        this.barCode = initialTea.getBarCode();
        this.name = initialTea.getInitialTeaName();
        this.make_time = initialTea.getCommitTime();
        this.amount = initialTea.getAmount();
        this.stock = initialTea.getStock();
    }

    public UnmakeTeaNextStep(SelectTeaProduct selectTeaProduct){
        type = selectTeaProduct.getProductType().intValue();
        this.barCode = selectTeaProduct.getBarCode();
        this.name = selectTeaProduct.getSelectedTeaName();
        this.make_time = selectTeaProduct.getCommitTime();
        this.amount = selectTeaProduct.getAmount();
        this.stock = selectTeaProduct.getStock();
    }

    public UnmakeTeaNextStep(RefineTeaProduct refineTeaProduct){
        type = refineTeaProduct.getProductType().intValue();
        this.barCode = refineTeaProduct.getBarCode();
        this.name = refineTeaProduct.getRefineTeaName();
        this.make_time = refineTeaProduct.getCommitTime();
        // Refined and packaged amounts and stocks pass through intValue(), which drops any
        // fraction, e.g. 3.5 becomes 3; a null value throws NullPointerException.
        this.amount = BigDecimal.valueOf(refineTeaProduct.getAmount().intValue());
        this.stock = BigDecimal.valueOf(refineTeaProduct.getStock().intValue());
    }

    public UnmakeTeaNextStep(PackageTeaProduct packageTeaProduct){
        type = packageTeaProduct.getProductType().intValue();
        this.barCode = packageTeaProduct.getBarCode();
        this.name = packageTeaProduct.getPackageTeaName();
        this.make_time = packageTeaProduct.getCommitTime();
        this.amount = BigDecimal.valueOf(packageTeaProduct.getAmount().intValue());
        this.stock = BigDecimal.valueOf(packageTeaProduct.getStock().intValue());
    }

    /**
     * Maps a type code to the product class to parse: 1 reads InitialTea, 2 SelectTeaProduct, 3
     * RefineTeaProduct and 4 PackageTeaProduct. It returns one row per array element, in array
     * order. Any other code, including 0, skips parsing and returns an empty list, and an empty
     * JSON array also gives an empty list.
     */
    public static List<UnmakeTeaNextStep> getNextStep(int type, String json) {
        // The registered adapter handles java.sql.Timestamp fields such as commitTime, and the
        // date pattern applies to Gson's default handling of other Date fields.
        Gson gson = new GsonBuilder().registerTypeAdapter(Timestamp.class, new TimestampTypeAdapter())
                .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        List<UnmakeTeaNextStep> items = new ArrayList<>();
        switch (type) {
            case 1:
                // If json is empty or the literal null, fromJson returns null and the loop then
                // throws NullPointerException; malformed JSON makes Gson throw
                // JsonSyntaxException.
                List<InitialTea> initialTeas = gson.fromJson(json, new TypeToken<List<InitialTea>>() {}.getType());
                for (InitialTea initialTea : initialTeas) {
                    items.add(new UnmakeTeaNextStep(initialTea));
                }
                break;
            case 2:
                // Gson creates these objects through the no-argument constructor, so elements that
                // lack productType still convert, with type 3 and zero amounts.
                List<SelectTeaProduct> selects = gson.fromJson(json, new TypeToken<List<SelectTeaProduct>>() {}.getType());
                for (SelectTeaProduct selectTeaProduct : selects) {
                    items.add(new UnmakeTeaNextStep(selectTeaProduct));
                }
                break;
            case 3:
                List<RefineTeaProduct> refines = gson.fromJson(json, new TypeToken<List<RefineTeaProduct>>() {}.getType());
                for (RefineTeaProduct refineTeaProduct : refines) {
                    items.add(new UnmakeTeaNextStep(refineTeaProduct));
                }
                break;
            case 4:
                List<PackageTeaProduct> packages = gson.fromJson(json, new TypeToken<List<PackageTeaProduct>>() {}.getType());
                for (PackageTeaProduct packageTeaProduct : packages) {
                    items.add(new UnmakeTeaNextStep(packageTeaProduct));
                }
                break;
        }
        return items;
    }
}

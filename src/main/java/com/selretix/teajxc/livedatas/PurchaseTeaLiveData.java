/*
 * Collects a purchase order's product lines, origin areas and order header as a LiveData whose
 * value is itself. Each notification carries a change code: 1 for product list changes, 2 for
 * areas and 4 for the order. Adding a product recomputes totalMoney from every line, and setting
 * the name prefix rewrites each line's display name. Setters without a code change state without
 * notifying, so callers that need a redraw must follow them with a notifying call.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.OriginArea;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.bean.PurchaseTeaProductToShow;
import com.selretix.teajxc.constant.TeaConstant;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PurchaseTeaLiveData extends LiveData<PurchaseTeaLiveData> {
    public static PurchaseTeaLiveData getInstance() {
        return new PurchaseTeaLiveData();
    }

    private List<PurchaseTeaProductToShow> purchaseTeaProducts=new ArrayList<>();

    private int changeType;
    private List<OriginArea> originAreas=new ArrayList<>();
    private PurchaseOrder purchaseOrder=new PurchaseOrder();
    private boolean is_saved;
    /**
     * Stays null until addProduct runs or setTotalMoney is called.
     */
    private BigDecimal totalMoney;


    public List<PurchaseTeaProductToShow> getPurchaseTeaProducts() {
        return purchaseTeaProducts;
    }

    public void setPurchaseTeaProducts(List<PurchaseTeaProductToShow> purchaseTeaProducts) {
        this.purchaseTeaProducts = purchaseTeaProducts;
    }



    public List<OriginArea> getOriginAreas() {
        return originAreas;
    }

    public void setOriginAreas(List<OriginArea> originAreas) {
        this.originAreas = originAreas;
        setChangeType(2);
        setValue(this);
    }


    public PurchaseOrder getPurchaseOrder() {
        return purchaseOrder;
    }

    public void setPurchaseOrder(PurchaseOrder purchaseOrder) {
        this.purchaseOrder = purchaseOrder;
    }

    /**
     * Unlike the one-argument overload, this one notifies observers with code 4.
     */
    public void setPurchaseOrder(PurchaseOrder purchaseOrder,int type) {
        this.purchaseOrder = purchaseOrder;
        setChangeType(4);
        setValue(this);
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public boolean isIs_saved() {
        return is_saved;
    }

    public void setIs_saved(boolean is_saved) {
        this.is_saved = is_saved;
    }


    public void addProduct(PurchaseTeaProductToShow purchaseTeaProductToShow){
        // The empty-list branch adds without scanning. Otherwise a line counts as a duplicate when
        // both product type and spec match, and duplicates are dropped.
        if (purchaseTeaProducts==null||purchaseTeaProducts.size()==0){
            purchaseTeaProducts.add(purchaseTeaProductToShow);
        }else{
            boolean is_exist=false;
            for (PurchaseTeaProductToShow p:purchaseTeaProducts){
                if (p.getProductType()==purchaseTeaProductToShow.getProductType()&&p.getSpec()==purchaseTeaProductToShow.getSpec()){
                    is_exist=true;
                    break;
                }
            }
            if (!is_exist){
                purchaseTeaProducts.add(purchaseTeaProductToShow);
            }
        }
        // Totals and observers are refreshed even when the line was a duplicate.
        sumTotalPrice();
        setChangeType(1);
        setValue(this);
    }
    private void sumTotalPrice(){
        totalMoney=BigDecimal.valueOf(0);
        if (getPurchaseTeaProducts()!=null&&getPurchaseTeaProducts().size()>0){
            for (PurchaseTeaProductToShow purchaseTeaProductToShow :getPurchaseTeaProducts()){
                totalMoney=totalMoney.add(purchaseTeaProductToShow.getPurchasePrice().multiply(purchaseTeaProductToShow.getAmount()));
            }
        }
    }
    private String product_prefix;

    public String getProduct_prefix() {
        return product_prefix;
    }

    /**
     * Each name becomes the prefix, then the spec number with a fixed unit suffix when spec is
     * nonzero, then the product-type text from TeaConstant; a spec of 0 leaves only the prefix and
     * the type. Observers get code 1 only when there are lines to rename.
     */
    public void setProduct_prefix(String product_prefix) {
        this.product_prefix = product_prefix;
        if (getPurchaseTeaProducts()!=null&&getPurchaseTeaProducts().size()!=0){
            for (PurchaseTeaProductToShow purchaseTeaProductToShow:getPurchaseTeaProducts()){
                String specName="";

                if (purchaseTeaProductToShow.getSpec()!=0){
                    specName=Integer.toString(purchaseTeaProductToShow.getSpec())+"克";
                }
                purchaseTeaProductToShow.setName(getProduct_prefix()+specName+ TeaConstant.getStrProductType(purchaseTeaProductToShow.getProductType()));

            }
            setChangeType(1);
            setValue(this);
        }
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }
}

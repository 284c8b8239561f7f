/*
 * Flattens one product record into the five strings a printed label needs: name, amount with unit,
 * bar code, commit time and spec. Each of the five constructors takes a different product class
 * and fills every field once. There is no no-argument constructor, so an instance always starts
 * from a product, and the setters only adjust it afterwards.
 */
package com.selretix.teajxc.bean;

import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

public class PrintTeaInfo {
    String teaName;
    String amount;
    String barCode;
    /**
     * Takes whatever the product's commit time returns from toString; no date formatting is
     * applied here.
     */
    String time;
    String spec;

    public String getTeaName() {
        return teaName;
    }

    public void setTeaName(String teaName) {
        this.teaName = teaName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }


    public PrintTeaInfo(FreshLeaf freshLeaf){
        this.teaName=freshLeaf.getFreshLeafName();
        // getProductType() and getCommitTime() are dereferenced without checks, so a product
        // missing either one makes the constructor throw NullPointerException.
        this.amount= CommonUtil.getDecimalToStringZeroToZero(freshLeaf.getAmount())+ TeaConstant.getProductUnit(freshLeaf.getProductType().byteValue());
        this.barCode=freshLeaf.getBarCode();
        this.time= freshLeaf.getCommitTime().toString();
        // Spec is the fixed no-spec text here; only the RefineTeaProduct constructor fills in a
        // real value.
        this.spec="规格：无";

    }

    public PrintTeaInfo(InitialTea initialTea){
        this.teaName=initialTea.getInitialTeaName();
        this.amount= CommonUtil.getDecimalToStringZeroToZero(initialTea.getAmount())+ TeaConstant.getProductUnit(initialTea.getProductType().byteValue());
        this.barCode=initialTea.getBarCode();
        this.time=  initialTea.getCommitTime().toString();
        this.spec="规格：无";

    }

    public PrintTeaInfo(SelectTeaProduct selectTeaProduct){
        this.teaName=selectTeaProduct.getSelectedTeaName();
        this.amount= CommonUtil.getDecimalToStringZeroToZero(selectTeaProduct.getAmount())+ TeaConstant.getProductUnit(selectTeaProduct.getProductType().byteValue());
        this.barCode=selectTeaProduct.getBarCode();
        this.time=  selectTeaProduct.getCommitTime().toString();
        this.spec="规格：无";

    }

    public PrintTeaInfo(RefineTeaProduct refineTeaProduct){
        this.teaName=refineTeaProduct.getRefineTeaName();
        // Uses getIntegerToStringZeroToSpace, a different helper from the
        // getIntegerToStringZeroToZero used for packaged tea, so changing one does not affect the
        // other.
        this.amount= CommonUtil.getIntegerToStringZeroToSpace(refineTeaProduct.getAmount())+ TeaConstant.getProductUnit(refineTeaProduct.getProductType().byteValue());
        this.barCode=refineTeaProduct.getBarCode();
        this.time=  refineTeaProduct.getCommitTime().toString();
        // Example: a spec of 250 gives 规格：250克, the size in grams. A null spec throws
        // NullPointerException.
        this.spec="规格："+refineTeaProduct.getSpec().toString()+"克";

    }

    public PrintTeaInfo(PackageTeaProduct packageTeaProduct){
        this.teaName=packageTeaProduct.getPackageTeaName();
        this.amount= CommonUtil.getIntegerToStringZeroToZero(packageTeaProduct.getAmount())+ TeaConstant.getProductUnit(packageTeaProduct.getProductType().byteValue());
        this.barCode=packageTeaProduct.getBarCode();
        this.time=  packageTeaProduct.getCommitTime().toString();
        this.spec="规格：无";

    }
}

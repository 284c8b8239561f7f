/*
 * Maps the integer codes and indexes used for tea products, orders and production status to
 * Chinese display labels and units, and holds fixed label lists. Product codes run from 1 to 5 for
 * bulk goods and from 10 to 15 for finished goods. getStrProductType and getProductUnit switch on
 * these codes, while the array getters index into the static arrays.
 */
package com.selretix.teajxc.constant;

import java.util.Arrays;
import java.util.List;

public class TeaConstant {

    /**
     * select_tea_type lists the kinds coded 3 to 5, and refine_tea_type those coded 10 to 14; the
     * getters return these same arrays, not copies.
     */
    public static String[] select_tea_type={"散茶","黄片","茶梗"};
    public static String[] refine_tea_type={"茶饼","龙珠","茶砖","袋装茶","摆件"};
    /**
     * Follows the code order of getStrProductType: 1 to 5, then 10 to 15.
     */
    public static String[] all_tea_type={"鲜叶","毛茶","散茶","黄片","茶梗","茶饼","龙珠","茶砖","袋装茶","摆件","包装茶"};

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing throws
     * UnsupportedOperationException.
     */
    public static List<String> getTreeAge(){
        return Arrays.asList("小树", "中树", "大树", "古树");
    }

    public static List<String> getLeafType(){
        return Arrays.asList("春茶", "夏茶", "秋茶", "冬茶");
    }

    public static String[] getAll_tea_type(){
        return all_tea_type;
    }

    public static String[] getAllSelectTeaType(){
        return select_tea_type;
    }
    public static String[] getAllRefineTeaType(){
        return refine_tea_type;
    }

    public static String getSelectTeaType(int type){
        // type is a zero-based index from 0 to 2, not a product code; other values throw
        // IndexOutOfBoundsException.
        return Arrays.asList(select_tea_type).get(type);
    }

    public static String getRefineTeaType(int type){
        // Refined codes start at 10, so code 10 maps to index 0 (茶饼) and 14 to index 4; 15 and
        // above throw IndexOutOfBoundsException.
        return Arrays.asList(refine_tea_type).get(type - 10);
    }

    public static String[] getOrderType(){
        // Returns the same select_tea_type array as getAllSelectTeaType.
        return TeaConstant.select_tea_type;
    }

    public static String getOrderType(int type) {
        // Order types are one-based: 1 gives the first label and 7 the last; values outside 1 to 7
        // throw.
        return Arrays.asList("草稿", "已提交", "带赠品退货", "不带赠品退货", "退原料作废", "不退原料作废", "退货").get(type-1);
    }

    public static String getProductUnit(int product_type){
        String unit;
        // Codes 1 to 5 are weighed in kilograms, codes 10 to 15 each have their own count unit,
        // and any other code falls back to a generic piece unit.
        switch (product_type){
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                unit="公斤";
                break;
            case 10:
                unit="茶饼";
                break;
            case 11:
                unit="龙珠";
                break;
            case 12:
                unit="茶砖";
                break;
            case 13:
                unit="袋";
                break;
            case 14:
                unit="摆件";
                break;
            case 15:
                unit="包";
                break;
            default:
                unit="个";
                break;
        }
        return unit;
    }

    public static String getStrProductType(int product_type) {
        String type;
        switch (product_type){
            case 1:
                type="鲜叶";
                break;
            case 2:
                type="毛茶";
                break;
            case 3:
                type="散茶";
                break;
            case 4:
                type="黄片";
                break;
            case 5:
                type="茶梗";
                break;
            case 10:
                type="茶饼";
                break;
            case 11:
                type="龙珠";
                break;
            case 12:
                type="茶砖";
                break;
            case 13:
                type="袋装茶";
                break;
            case 14:
                type="摆件";
                break;
            case 15:
                type="包装茶";
                break;
            default:
                type="其他";
                break;
        }
        return type;
    }

    public static String getTeaMakeStatus(int status) {
        switch (status){
            case 1:
                return "入库状态：未入库";
            case 2:
                return "入库状态：已入库";
            case 3:
                return "入库状态：已撤销";

        }
        // Status codes other than 1 to 3 give an empty string.
        return "";
    }

}

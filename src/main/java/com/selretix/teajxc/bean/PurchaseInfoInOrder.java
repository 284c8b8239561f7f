package com.selretix.teajxc.bean;

import java.math.BigDecimal;

/**
 * No accessors. productType is a primitive byte, so it defaults to 0 until assigned.
 */
public class PurchaseInfoInOrder {
    Long id;            //采购单ID
    byte productType;   //产品类型
    BigDecimal amount;  //质量
    String barCode;     //产品条码
    BigDecimal purchasePrice;   //采购价

}

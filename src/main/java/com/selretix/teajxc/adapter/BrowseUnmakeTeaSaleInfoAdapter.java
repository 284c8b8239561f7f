/*
 * Binds each SaleInfoForUnmake record to a row of item_browse_unmake_tea_sale_info showing the
 * order id, formatted sale time, sold quantity and unit price.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleInfoForUnmake;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowseUnmakeTeaSaleInfoAdapter extends BaseQuickAdapter<SaleInfoForUnmake, BaseViewHolder> {

    List<SaleInfoForUnmake> saleInfoForUnmakes;

    public BrowseUnmakeTeaSaleInfoAdapter(List<SaleInfoForUnmake> saleInfoForUnmakes) {
        super(R.layout.item_browse_unmake_tea_sale_info, saleInfoForUnmakes);
        this.saleInfoForUnmakes = saleInfoForUnmakes;
    }

    @Override
    protected void convert(BaseViewHolder helper, SaleInfoForUnmake item) {

        helper.setText(R.id.tv_sale_order,"订单编号："+item.getSaleOrderId().toString());
        helper.setText(R.id.tv_sale_time,"销售时间："+ DateTimeUtil.getStrTimeStamp(item.getSaleTime()));
        // The product type picks one unit text, which is used as the suffix of the quantity and as
        // the per-unit part of the price, so the price reads as money per that unit. A null
        // product type or order id throws while the row binds.
        helper.setText(R.id.tv_tea_sale_amount,"销售数量："+CommonUtil.getDecimalToStringZeroToZero(item.getSaleAmount())+TeaConstant.getProductUnit(item.getProductType().byteValue()));
        helper.setText(R.id.tv_tea_stock,"销售价格："+CommonUtil.getDecimalToStringZeroToZero(item.getSalePrice())+"元/"+TeaConstant.getProductUnit(item.getProductType().byteValue()));

    }
}

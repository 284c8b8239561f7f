/*
 * Turns each StockSummary in the list into one row of the item_stock_statistics_detail layout.
 * Each row shows the item's name and its sale-price value, cost-price value, expected profit and
 * amount as labelled text. The type fixed at construction only changes the amount label: 1 labels
 * it as stock quantity and 2 as production quantity.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.StockSummary;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class StockDetailStatisticsAdapter extends BaseQuickAdapter<StockSummary, BaseViewHolder> {

    /**
     * Chosen once per adapter. convert writes text only when it is 1 or 2, so any other value
     * makes convert set no text at all.
     */
    int type;
    /**
     * Holds the same list reference that is handed to the base adapter.
     */
    List<StockSummary> stockSummaries ;
    public StockDetailStatisticsAdapter(List<StockSummary> data,int type) {
        super(R.layout.item_stock_statistics_detail, data);
        this.stockSummaries=data;
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, StockSummary item) {

        if(type==1)
        {
            helper.setText(R.id.tv_stock_item_title,item.getItem_name());
            helper.setText(R.id.tv_total_sale_money,"销售价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getSaleValue())+"元");
            helper.setText(R.id.tv_total_cost_stock,"成本价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getCostValue())+"元");
            helper.setText(R.id.tv_total_sale_profit,"预期利润："+CommonUtil.getDecimalToStringZeroToZero(item.getProfitValue())+"元");
            // The unit suffix comes from the item's own product type through TeaConstant, not from
            // the adapter's type. The money lines always end in the fixed yuan suffix.
            helper.setText(R.id.tv_total_stock_amount,"库存数量："+CommonUtil.getDecimalToStringZeroToZero(item.getAmount())+ TeaConstant.getProductUnit(item.getType()));


        }
        if(type==2)
        {
            helper.setText(R.id.tv_stock_item_title,item.getItem_name());
            helper.setText(R.id.tv_total_sale_money,"销售价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getSaleValue())+"元");
            helper.setText(R.id.tv_total_cost_stock,"成本价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getCostValue())+"元");
            helper.setText(R.id.tv_total_sale_profit,"预期利润："+CommonUtil.getDecimalToStringZeroToZero(item.getProfitValue())+"元");
            // Only this label differs from the type 1 branch; the other four setText calls are
            // identical.
            helper.setText(R.id.tv_total_stock_amount,"生产数量："+CommonUtil.getDecimalToStringZeroToZero(item.getAmount())+ TeaConstant.getProductUnit(item.getType()));

        }


    }



}

/*
 * Turns each StockSummary into one row of the item_stock_statistics layout, with a title for the
 * item's product category and its sale-price value, cost-price value and expected profit in yuan.
 * The adapter's type, fixed at construction, decides whether titles read as stock (1) or
 * production (2). The item's own type, 1 to 5, picks the category. Unlike the detail adapter, this
 * one writes no amount line.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.StockSummary;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class StockSummaryStatisticsAdapter extends BaseQuickAdapter<StockSummary, BaseViewHolder> {

    /**
     * Read in convert. Only 1 and 2 produce output; any other value makes convert set no text.
     */
    int type;
    List<StockSummary> stockSummaries ;
    public StockSummaryStatisticsAdapter(List<StockSummary> data, int type) {
        super(R.layout.item_stock_statistics, data);
        this.stockSummaries=data;
        this.type=type;
    }

    @Override
    protected void convert(BaseViewHolder helper, StockSummary item) {

        if(type==1)
        {
            // Starts empty, so an item type outside 1 to 5 falls through the default case and the
            // row gets a blank title instead of failing.
            String stockSummaryTypeString="";
            // Example: an item of type 3 in a type 1 adapter gets the loose-tea stock title 散茶库存.
            switch (item.getType())
            {
                case 1:
                    stockSummaryTypeString="鲜叶库存";

                    break;
                case 2:
                    stockSummaryTypeString="毛茶库存";

                    break;
                case 3:
                    stockSummaryTypeString="散茶库存";

                    break;
                case 4:
                    stockSummaryTypeString="精制茶库存";

                    break;
                case 5:
                    stockSummaryTypeString="包装茶库存";

                    break;
                default:
                    break;

            }
            helper.setText(R.id.tv_stock_item_title,stockSummaryTypeString);
            // The three money lines are the same in both branches; only the title wording differs.
            helper.setText(R.id.tv_total_sale_stock,"销售价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getSaleValue())+"元");
            helper.setText(R.id.tv_total_cost_stock,"成本价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getCostValue())+"元");
            helper.setText(R.id.tv_total_sale_profit,"预期利润："+CommonUtil.getDecimalToStringZeroToZero(item.getProfitValue())+"元");

        }
        // These titles label production per product type.
        if(this.type==2)
        {
            String stockSummaryTypeString="";
            switch (item.getType())
            {
                case 1:
                    // Same five categories in the same order as the stock switch, with 产量 in place
                    // of 库存. The two switches have to be kept in step when a category is added.
                    stockSummaryTypeString="鲜叶产量";

                    break;
                case 2:
                    stockSummaryTypeString="毛茶产量";

                    break;
                case 3:
                    stockSummaryTypeString="散茶产量";

                    break;
                case 4:
                    stockSummaryTypeString="精制茶产量";

                    break;
                case 5:
                    stockSummaryTypeString="包装茶产量";

                    break;
                default:
                    break;

            }
            helper.setText(R.id.tv_stock_item_title,stockSummaryTypeString);
            helper.setText(R.id.tv_total_sale_stock,"销售价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getSaleValue())+"元");
            helper.setText(R.id.tv_total_cost_stock,"成本价金额："+CommonUtil.getDecimalToStringZeroToZero(item.getCostValue())+"元");
            helper.setText(R.id.tv_total_sale_profit,"预期利润："+CommonUtil.getDecimalToStringZeroToZero(item.getProfitValue())+"元");
        }


    }



}

/*
 * Renders one card per sales summary, titled by category, with sales, cost and profit in yuan and
 * the number of sale orders.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleSummary;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class SaleSummaryStatisticsAdapter extends BaseQuickAdapter<SaleSummary, BaseViewHolder> {
    List<SaleSummary> saleSummaries;
    //初始化构造器
    public SaleSummaryStatisticsAdapter(List<SaleSummary> saleSummaries) {
        super(R.layout.item_sale_statistics, saleSummaries);
        this.saleSummaries = saleSummaries;
    }

    /**
     * The order count is printed as a plain long, while the money values go through the decimal
     * formatter.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleSummary item) {
        // 设置统计项标题
        int type = item.getType();
        // Type 0 is the overall sales overview, and 1 to 5 name the fresh leaf, raw, loose,
        // refined and packaged tea categories. Any other type, such as 6, gets an empty title.
        String title = type ==0?"销售总览":
                type ==1?"鲜叶销售":
                        type ==2?"毛茶销售":
                                type ==3?"散茶销售":
                                        type ==4?"精制茶销售":
                                                type ==5?"包装茶销售":"";
        helper.setText(R.id.tv_sale_item_title, title);
        // 设置销售额度
        helper.setText(R.id.tv_total_sale_money, "销售：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleMoney()) + "元");
        // 设置销售成本
        helper.setText(R.id.tv_total_cost_stock, "成本：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleCost()) + "元");
        // 设置销售利润
        helper.setText(R.id.tv_total_sale_profit, "利润：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleProfit()) + "元");
        // 设置销售单数
        helper.setText(R.id.tv_total_sale_order, "单数：" +
                Long.toString(item.getNumOfSaleOrders()) + "单");
    }
}

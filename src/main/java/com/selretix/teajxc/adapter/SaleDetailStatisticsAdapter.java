/*
 * Renders per-item sales statistics. Each summary row shows its item name as the title, then
 * sales, cost and profit in yuan, and the quantity sold with a unit chosen by the summary's type.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleSummary;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class SaleDetailStatisticsAdapter extends BaseQuickAdapter<SaleSummary, BaseViewHolder> {
    List<SaleSummary> saleSummaries;
    //初始化构造器
    public SaleDetailStatisticsAdapter(List<SaleSummary> saleSummaries) {
        super(R.layout.item_sale_statistics_detail, saleSummaries);
        this.saleSummaries = saleSummaries;
    }

    /**
     * Unlike the summary statistics list, the title is taken straight from the item name rather
     * than from the type. Here the type only selects the quantity unit.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleSummary item) {
        // 设置统计项标题
        helper.setText(R.id.tv_sale_item_title, item.getItem_name());
        // 设置销售额度
        helper.setText(R.id.tv_total_sale_money, "销售：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleMoney()) + "元");
        // 设置销售成本
        helper.setText(R.id.tv_total_cost_stock, "成本：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleCost()) + "元");
        // 设置销售利润
        helper.setText(R.id.tv_total_sale_profit, "利润：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleProfit()) + "元");
        // 设置销售商品数量
        helper.setText(R.id.tv_total_stock_amount, "销售数量：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleAmount()) + TeaConstant.getProductUnit(item.getType()));
    }
}

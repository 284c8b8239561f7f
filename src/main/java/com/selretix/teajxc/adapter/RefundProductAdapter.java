/*
 * Shows the items of a sale being refunded as draggable rows with name, number, unit and total
 * price, amount, and a gift flag.
 */
package com.selretix.teajxc.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleProductToShow;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class RefundProductAdapter extends BaseItemDraggableAdapter<SaleProductToShow, BaseViewHolder> {
    List<SaleProductToShow> saleProductToShows;

    public RefundProductAdapter(List<SaleProductToShow> saleProductToShows) {
        super(R.layout.item_refund_product, saleProductToShows);
        this.saleProductToShows = saleProductToShows;
    }

    /**
     * All text comes from the wrapped sale product or from the row's own price and amount fields.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleProductToShow item) {
        helper.setText(R.id.sale_product_name, item.getSaleProduct().getName());
        helper.setText(R.id.sale_product_barcode, "编号：" + item.getSaleProduct().getBarCode());
        helper.setText(R.id.tv_sale_product_price, "销售价格：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSale_price()));
        helper.setText(R.id.tv_sale_product_total_price, "商品总价：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSale_total_price()));
        // The amount is shown without a label, unlike the price lines above.
        helper.setText(R.id.tv_sale_amount, CommonUtil.getDecimalToStringZeroToZero(item.getSale_amount()));
        helper.addOnClickListener(R.id.cb_is_gift);
        helper.setChecked(R.id.cb_is_gift, item.isIs_gift());
        CheckBox checkBox = helper.getView(R.id.cb_is_gift);
        // The gift box is set from the item and then disabled, so it only displays the flag from
        // the original sale.
        checkBox.setEnabled(false);
    }
}

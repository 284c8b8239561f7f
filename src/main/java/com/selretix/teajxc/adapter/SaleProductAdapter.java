/*
 * Lists the products in a sale being made as draggable rows with name, stock and unit, number,
 * unit and total price, amount, and a gift check box.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleProductToShow;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class SaleProductAdapter extends BaseItemDraggableAdapter<SaleProductToShow, BaseViewHolder> {
    List<SaleProductToShow> saleProductToShows;

    public SaleProductAdapter(List<SaleProductToShow> saleProductToShows) {
        super(R.layout.item_sale_product, saleProductToShows);
        this.saleProductToShows = saleProductToShows;
    }

    /**
     * Stock is followed by the unit TeaConstant gives for the product type, narrowed to a byte.
     */
    @Override
    protected void convert(BaseViewHolder helper, SaleProductToShow item) {
        // 商品名称
        helper.setText(R.id.sale_product_name, item.getSaleProduct().getName());
        // 商品库存
        helper.setText(R.id.tv_sale_product_stock, "库存：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSaleProduct().getStock()) +
                TeaConstant.getProductUnit(item.getSaleProduct().getProductType().byteValue()));
        // 商品编号
        helper.setText(R.id.sale_product_barcode, "编号：" + item.getSaleProduct().getBarCode());
        // 销售价格
        helper.setText(R.id.tv_sale_product_price, "销售价格：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSale_price()));
        // 商品总价
        helper.setText(R.id.tv_sale_product_total_price, "商品总价：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSale_total_price()));
        // 销售数量
        helper.setText(R.id.tv_sale_amount, CommonUtil.getDecimalToStringZeroToZero(item.getSale_amount()));
        // 礼赠
        helper.addOnClickListener(R.id.cb_is_gift);
        // The box is enabled and registered for child clicks, so the host handles toggling. Each
        // bind resets it from isIs_gift, so a toggle the host does not store on the item is lost
        // when the row rebinds.
        helper.setChecked(R.id.cb_is_gift, item.isIs_gift());
    }
}

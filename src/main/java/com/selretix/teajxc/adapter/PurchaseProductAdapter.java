/*
 * Shows each product on a purchase list as a draggable row of labelled text: name, amount, spec,
 * purchase and sale prices, and bar code. Units come from TeaConstant.getProductUnit keyed on the
 * product type. A row hides its spec and bar code lines when they do not apply.
 */
package com.selretix.teajxc.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.PurchaseTeaProductToShow;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class PurchaseProductAdapter extends BaseItemDraggableAdapter<PurchaseTeaProductToShow, BaseViewHolder> {
    List<PurchaseTeaProductToShow> purchaseTeaProductToShows;
    //初始化构造器
    public PurchaseProductAdapter(List<PurchaseTeaProductToShow> purchaseTeaProductToShows) {
        super(R.layout.item_purchase_product, purchaseTeaProductToShows);
        this.purchaseTeaProductToShows = purchaseTeaProductToShows;
    }
    /**
     * Every label is set on each bind, including hidden ones, so a recycled row never keeps
     * another product's text.
     */
    @Override
    protected void convert(BaseViewHolder helper, PurchaseTeaProductToShow item) {
        // 如果商品类型不在10到14之间，隐藏商品规格一栏
        if (item.getProductType() < 10 || item.getProductType() > 14) {
            // setGone takes a visibility flag, so false hides the view. A product type of 9 or 15
            // hides the spec line, while 10 through 14 show it.
            helper.setGone(R.id.tv_purchase_tea_product_spec, false);
        } else {
            helper.setGone(R.id.tv_purchase_tea_product_spec, true);
        }

        // 如果商品条码为空，则隐藏商品条码一栏
        if (TextUtils.isEmpty(item.getBarCode())) {
            // TextUtils.isEmpty treats null and an empty string alike, so both hide the bar code
            // line. Its text is still written below, but it stays hidden.
            helper.setGone(R.id.tv_purchase_tea_bar_code, false);
        } else {
            helper.setGone(R.id.tv_purchase_tea_bar_code, true);
        }

        // 显示商品名称
        helper.setText(R.id.et_purchase_tea_name, item.getName());
        // 显示采购数量
        helper.setText(R.id.tv_purchase_tea_product_amount, "采购数量：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getAmount()) +
                TeaConstant.getProductUnit(item.getProductType()));
        // 显示商品规格
        helper.setText(R.id.tv_purchase_tea_product_spec, "商品规格：" +
                CommonUtil.getIntegerToStringZeroToSpace(item.getSpec()) + "克");
        // 显示采购价格
        helper.setText(R.id.tv_purchase_tea_purchase_price, "采购价格：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getPurchasePrice()) +
                "元/" + TeaConstant.getProductUnit(item.getProductType()));
        // 显示销售价格
        helper.setText(R.id.tv_purchase_tea_sale_price, "销售价格：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSalePrice()) +
                "元/" + TeaConstant.getProductUnit(item.getProductType()));
        // 显示商品条码
        helper.setText(R.id.tv_purchase_tea_bar_code, "商品条码：" + item.getBarCode());
    }
}

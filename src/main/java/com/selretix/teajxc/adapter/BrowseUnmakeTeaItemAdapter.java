/*
 * Binds each UnmakeTeaItem to a row of item_browse_unmake_tea_item showing its name, barcode,
 * processed amount and current stock. Both quantities take their unit text from
 * TeaConstant.getProductUnit for the item's type, so the amount and stock in one row always share
 * a unit. No buttons are registered, so the rows have no child clicks.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.UnmakeTeaItem;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class BrowseUnmakeTeaItemAdapter extends BaseQuickAdapter<UnmakeTeaItem, BaseViewHolder> {

    List<UnmakeTeaItem> unmakeTeaItems;

    public BrowseUnmakeTeaItemAdapter(List<UnmakeTeaItem> unmakeTeaItems) {
        super(R.layout.item_browse_unmake_tea_item, unmakeTeaItems);
        this.unmakeTeaItems = unmakeTeaItems;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnmakeTeaItem item) {
        helper.setText(R.id.tv_tea_name, item.getName());
        helper.setText(R.id.tv_tea_barcode, item.getBarCode());
        helper.setText(R.id.tv_tea_amount, "加工重量：" + CommonUtil.getDecimalToStringZeroToZero(item.getAmount()) + TeaConstant.getProductUnit(item.getType()));
        helper.setText(R.id.tv_tea_stock, "当前库存：" + CommonUtil.getDecimalToStringZeroToZero(item.getStock()) + TeaConstant.getProductUnit(item.getType()));
    }
}

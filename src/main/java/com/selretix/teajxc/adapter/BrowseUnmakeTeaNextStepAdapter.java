/*
 * Binds each UnmakeTeaNextStep to a row of item_browse_unmake_tea_next_step, showing the name, the
 * prefixed barcode, the processed quantity and the current stock. CommonUtil formats the quantity
 * and stock, and each takes the unit that TeaConstant maps from the item's type, so both figures
 * in a row read in one unit. The rows register no child clicks.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.UnmakeTeaNextStep;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class BrowseUnmakeTeaNextStepAdapter extends BaseQuickAdapter<UnmakeTeaNextStep, BaseViewHolder> {

    List<UnmakeTeaNextStep> unmakeTeaNextSteps;

    public BrowseUnmakeTeaNextStepAdapter(List<UnmakeTeaNextStep> unmakeTeaNextSteps) {
        super(R.layout.item_browse_unmake_tea_next_step, unmakeTeaNextSteps);
        this.unmakeTeaNextSteps = unmakeTeaNextSteps;
    }

    @Override
    protected void convert(BaseViewHolder helper, UnmakeTeaNextStep item) {

        helper.setText(R.id.tv_tea_name,item.getName());
        helper.setText(R.id.tv_tea_barCode,"编号："+item.getBarCode());
        helper.setText(R.id.tv_tea_amount,"加工数量："+CommonUtil.getDecimalToStringZeroToZero(item.getAmount())+ TeaConstant.getProductUnit(item.getType()));
        helper.setText(R.id.tv_tea_stock,"当前库存："+CommonUtil.getDecimalToStringZeroToZero(item.getStock())+TeaConstant.getProductUnit(item.getType()));
    }
}

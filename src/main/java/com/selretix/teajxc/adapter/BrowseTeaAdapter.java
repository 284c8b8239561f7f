/*
 * Binds each FreshLeaf batch to a row of item_browse_fresh_leaf showing the name, a date, the
 * weight and stock in the unit mapped from the product type, the make status text and the barcode.
 * The constructor flag picks between two modes. Picking mode wires only the select button.
 * Management mode wires the detail and delete buttons instead. In both modes status 1 decides
 * which buttons appear.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.FreshLeaf;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

/**
 * 类的用途：渲染鲜叶批次列表的适配器
 */
public class BrowseTeaAdapter extends BaseQuickAdapter<FreshLeaf, BaseViewHolder> {

    List<FreshLeaf> freshLeaves;
    //该标识符用于标识 选择添加鲜叶或者修改鲜叶列表信息功能
    boolean is_select_tea;

    public BrowseTeaAdapter(List<FreshLeaf> freshLeaves, boolean is_select_tea) {
        super(R.layout.item_browse_fresh_leaf, freshLeaves);
        this.freshLeaves = freshLeaves;
        this.is_select_tea = is_select_tea;
    }

    @Override
    protected void convert(BaseViewHolder helper, FreshLeaf item) {

        //是选择加工鲜叶
        if (is_select_tea) {
            helper.setGone(R.id.button_browse_detail, false);
            helper.setGone(R.id.button_delete, false);
            helper.addOnClickListener(R.id.button_select);
            // In picking mode a batch whose status byte is 1 gets no select button, and every
            // other status shows it. A null status throws when it is unboxed.
            if (item.getStatus().byteValue()==1) {
                helper.setGone(R.id.button_select, false);
            } else {
                helper.setGone(R.id.button_select, true);
            }
        }
        //鲜叶批次列表Tab页管理模式
        else {
            helper.setGone(R.id.button_select, false);
            helper.addOnClickListener(R.id.button_browse_detail);
            helper.addOnClickListener(R.id.button_delete);
        }
        helper.setText(R.id.tv_tea_name, item.getFreshLeafName());
        // Source 1 labels the pickup date as a picking date, and any other source labels the same
        // date as a purchase date.
        if (item.getSource().equals((byte) 1)) {
            helper.setText(R.id.tv_tea_pick_up_date, "采摘日期：" + DateTimeUtil.getStrTimeStamp(item.getPickUpDate()));
        } else {
            helper.setText(R.id.tv_tea_pick_up_date, "采购日期：" + DateTimeUtil.getStrTimeStamp(item.getPickUpDate()));
        }
        helper.setText(R.id.tv_tea_weight, "鲜叶重量：" + CommonUtil.getDecimalToStringZeroToZero(item.getAmount()) + TeaConstant.getProductUnit(item.getProductType().byteValue()));
        helper.setText(R.id.tv_tea_status, TeaConstant.getTeaMakeStatus(item.getStatus().byteValue()));
        // Delete is visible only for status 1; for other statuses the view becomes invisible but
        // still takes its space in the row.
        helper.setVisible(R.id.button_delete,item.getStatus().byteValue()==1);
        helper.setText(R.id.tv_tea_stock, "库存：" + CommonUtil.getDecimalToStringZeroToZero(item.getStock()) + TeaConstant.getProductUnit(item.getProductType().byteValue()));
        helper.setText(R.id.tv_fresh_leaf_barcode, "鲜叶编号：" + item.getBarCode());
    }
}

/*
 * Binds each Supplier to a row of item_browse_supplier that shows the name, phone, total purchase
 * money and last purchase date. The constructor flag sets the buttons for the whole adapter. In
 * select mode a row shows only the choose button. Otherwise it shows the modify and record buttons
 * along with the money and date lines. All three buttons are registered as child clicks, so the
 * host screen handles them through the adapter's child-click listener.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.Supplier;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

/**
 * 类的用途：渲染供应商列表的适配器
 */
public class BrowseSupplierAdapter extends BaseQuickAdapter<Supplier, BaseViewHolder> {

    List<Supplier> suppliers;
    //该标识符用于标识 该供应商列表供应商选择或修改功能
    boolean is_select_supplier;

    public BrowseSupplierAdapter(List<Supplier> suppliers, boolean is_select_supplier) {
        super(R.layout.item_browse_supplier, suppliers);
        this.suppliers = suppliers;
        this.is_select_supplier = is_select_supplier;
    }

    @Override
    protected void convert(BaseViewHolder helper, Supplier item) {

        //是选择供应商：则需要设置选择供应商送货按钮，其余的需要隐藏掉
        if (is_select_supplier) {
            helper.setGone(R.id.tv_purchase_money, false);
            helper.setGone(R.id.tv_last_purchase_date, false);
            helper.setGone(R.id.btn_modify, false);
            helper.setGone(R.id.btn_browse_record, false);        }
        //其余情况：则需要隐藏选择供应商送货按钮
        else {
            helper.setGone(R.id.btn_choose, false);
        }
        helper.addOnClickListener(R.id.btn_choose);
        helper.addOnClickListener(R.id.btn_modify);
        helper.addOnClickListener(R.id.btn_browse_record);

        helper.setText(R.id.tv_supplier_name,"供应商名称："+item.getName());
        helper.setText(R.id.tv_supplier_phone,"手机号码："+item.getPhone());
        helper.setText(R.id.tv_purchase_money,"购买总金额："+ CommonUtil.getDecimalToStringZeroToZero(item.getTotalPurchaseMoney())+"元");
        // A null last purchase time shows a fixed never-bought text, so DateTimeUtil is only
        // called when a value exists.
        helper.setText(R.id.tv_last_purchase_date,item.getLastPurchaseTime()==null?"最近购买日期：没买过":"最近购买日期："+ DateTimeUtil.getStrTimeStamp(item.getLastPurchaseTime()));

    }
}

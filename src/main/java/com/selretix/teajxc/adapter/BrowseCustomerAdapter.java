/*
 * Binds customers to list rows in one of two modes fixed at construction: picking a customer, or
 * browsing and managing customers. For each row, convert hides the controls that do not belong to
 * the mode and registers child clicks on the three buttons. It then fills in the name, phone,
 * total purchase money and last purchase date.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.Customer;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowseCustomerAdapter extends BaseQuickAdapter<Customer, BaseViewHolder> {
    List<Customer> customers;
    /**
     * True when the list is used to pick a customer; set once in the constructor, so every row
     * uses the same layout variant.
     */
    boolean is_select_customer;

    public BrowseCustomerAdapter(List<Customer> list, boolean is_select_customer) {
        super(R.layout.item_browse_customer, list);
        this.customers = list;
        this.is_select_customer = is_select_customer;
    }

    @Override
    protected void convert(BaseViewHolder holder, Customer customer) {

        // setGone(id, false) makes a view GONE. Picking mode hides the spend figures and the
        // modify and record buttons, while browse mode hides the choose button.
        if (is_select_customer) {
            holder.setGone(R.id.tv_buy_money, false);
            holder.setGone(R.id.tv_last_buy_date, false);
            holder.setGone(R.id.btn_modify, false);
            holder.setGone(R.id.btn_browse_record, false);
        } else {
            holder.setGone(R.id.btn_choose, false);
        }

        // All three buttons get click routing whatever the mode; a GONE view takes no touches, so
        // only the visible buttons deliver clicks.
        holder.addOnClickListener(R.id.btn_choose);
        holder.addOnClickListener(R.id.btn_modify);
        holder.addOnClickListener(R.id.btn_browse_record);

        holder.setText(R.id.tv_customer_name, "客户名称：" + customer.getName());
        holder.setText(R.id.tv_customer_phone, "手机号码：" + customer.getPhone());
        holder.setText(R.id.tv_buy_money, "购买总金额：" + CommonUtil.getDecimalToStringZeroToZero(customer.getTotalBuyMoney()) + "元");
        // A null last purchase time shows a "never bought" label instead of passing null to the
        // date formatter.
        holder.setText(R.id.tv_last_buy_date, customer.getLastBuyTime() == null ? "最近购买日期：没买过" : "最近购买日期：" + DateTimeUtil.getStrTimeStamp(customer.getLastBuyTime()));

    }
}

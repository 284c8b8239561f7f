/*
 * Binds each CustomerService entry to a layout supplied by the caller, showing its item,
 * description, price and contact. That layout must contain the cs_name, cs_description, cs_price
 * and cs_phone views.
 */
package com.selretix.teajxc.adapter;

import android.graphics.Paint;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.CustomerService;

import java.util.List;

public class CustomerServiceAdapter extends BaseQuickAdapter<CustomerService, BaseViewHolder> {

    List<CustomerService> customerServices;

    public CustomerServiceAdapter(int layoutResId, List<CustomerService> data) {
        super(layoutResId, data);
        this.customerServices = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, CustomerService item) {

        TextView phoneTextView = helper.itemView.findViewById(R.id.cs_phone);
        // The contact text is drawn underlined and registered as a child click, so it works as a
        // tappable link. setFlags replaces the paint's whole flag set with the underline flag.
        phoneTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        helper.setText(R.id.cs_name, "项目：" + item.getItem());
        helper.setText(R.id.cs_description, "简介：" + item.getDescription());
        helper.setText(R.id.cs_price, "价格：" + item.getPrice() + "元");
        helper.setText(R.id.cs_phone, item.getContact());
        helper.addOnClickListener(R.id.cs_phone);
    }
}

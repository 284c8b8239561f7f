/*
 * Binds sale orders to rows, showing creation time, a status label, order id and total price. An
 * int mode given to the constructor picks the button set: mode 2 is for choosing an order, and
 * every other mode is for browsing and deleting. Clicks on browse, delete and choose are routed to
 * the adapter's child click listener.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowseSaleOrderAdapter extends BaseQuickAdapter<SaleOrder, BaseViewHolder> {

    List<SaleOrder>saleOrders;
    /**
     * Mode value; 2 selects the choosing layout, and every other value selects the browse layout.
     */
    int type;
    public BrowseSaleOrderAdapter(List<SaleOrder> saleOrders,int type) {
        super(R.layout.item_browse_sale_order, saleOrders);
        this.saleOrders = saleOrders;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder holder, SaleOrder order) {

        // Status 1 shows the delete button and every other status hides it. For mode 2 this is
        // overridden just below, so this call must stay before the mode check.
        holder.setGone(R.id.button_delete,order.getStatus() == 1);
        holder.setText(R.id.sale_order_time,"订单时间："+ DateTimeUtil.getStrTimeStamp(order.getCreateDate()));

        // Mode 2 hides delete and browse whatever the status. Other modes hide choose but leave
        // the status-based delete visibility in place.
        if(type == 2){
            holder.setGone(R.id.button_delete,false);
            holder.setGone(R.id.button_browse,false);
        }else{
            holder.setGone(R.id.button_choose,false);
        }

        // Status codes: 1 pending, 2 sold, 3 returned. Any other value gets an abnormal label.
        byte status = order.getStatus();
        switch (status){
            case 1:holder.setText(R.id.sale_order_status,"订单状态："+"挂单");break;
            case 2:holder.setText(R.id.sale_order_status,"订单状态："+"已售");break;
            case 3:holder.setText(R.id.sale_order_status,"订单状态："+"退货");break;
            default:holder.setText(R.id.sale_order_status,"订单状态："+"异常");break;
        }

        holder.setText(R.id.sale_order_id,"订单编号："+order.getId().toString());
        // The total is written into the view with id purchase_order_total_money, so the sale-order
        // row layout must contain a view with that id.
        holder.setText(R.id.purchase_order_total_money,"订单金额："+ CommonUtil.getDecimalToStringZeroToZero(order.getTotalPrice()));

        holder.addOnClickListener(R.id.button_browse);
        holder.addOnClickListener(R.id.button_delete);
        holder.addOnClickListener(R.id.button_choose);

    }
}

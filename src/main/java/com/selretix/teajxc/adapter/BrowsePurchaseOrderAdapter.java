/*
 * Binds purchase orders to rows, showing time, a status label, order id and total cost. Delete,
 * choose and browse buttons are shown according to the order status and a picking flag. Clicks on
 * all three buttons are routed to the adapter's child click listener.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.PurchaseOrder;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowsePurchaseOrderAdapter extends BaseQuickAdapter<PurchaseOrder, BaseViewHolder> {
    List<PurchaseOrder>purchaseOrders;
    boolean is_select_tea;
    public BrowsePurchaseOrderAdapter(List<PurchaseOrder>purchaseOrders, boolean is_select_tea) {
        super(R.layout.item_browse_purchase_order, purchaseOrders);
        this.purchaseOrders = purchaseOrders;
        this.is_select_tea = is_select_tea;

    }

    @Override
    protected void convert(BaseViewHolder holder, PurchaseOrder order) {

        // setGone with true makes the view VISIBLE, so only status-1 orders show the delete
        // button.
        holder.setGone(R.id.button_delete,order.getStatus() == 1);
        holder.setText(R.id.purchase_order_time,"订单时间："+ DateTimeUtil.getStrTimeStamp(order.getPurchaseTime()));

        int status = order.getStatus();

        // Status codes map to labels: 1 not yet stocked, 2 stocked, 3 returned. Any other value
        // shows an abnormal label rather than failing.
        switch (status){
            case 1:holder.setText(R.id.purchase_order_status,"订单状态："+"未入库");break;
            case 2:holder.setText(R.id.purchase_order_status,"订单状态："+"已入库");break;
            case 3:holder.setText(R.id.purchase_order_status,"订单状态："+"退货");break;
            default:holder.setText(R.id.purchase_order_status,"订单状态："+"异常");break;
        }

        // getId() must be non-null, since toString is called on it directly.
        holder.setText(R.id.purchase_order_id,"订单编号："+order.getId().toString());
        holder.setText(R.id.purchase_order_total_money,"订单金额："+ CommonUtil.getDecimalToStringZeroToZero(order.getTotalCost()));

        // The choose button is visible only when the adapter was built for picking. It is set on
        // every bind, so recycled rows stay consistent.
        holder.setGone(R.id.button_choose, is_select_tea);
        holder.addOnClickListener(R.id.button_choose);
        holder.addOnClickListener(R.id.button_browse);
        holder.addOnClickListener(R.id.button_delete);
    }
}

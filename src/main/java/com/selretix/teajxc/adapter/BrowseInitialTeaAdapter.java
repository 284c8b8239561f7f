/*
 * Binds raw (initial) tea records to rows, either for picking a tea or for browsing with detail
 * and delete actions, as chosen by a constructor flag. For each row, convert sets button
 * visibility and click routing from that flag and the tea's status. It then shows the name, a date
 * labelled by the record's source, the weight and stock with a product-type unit, a status label
 * and the barcode.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.InitialTea;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowseInitialTeaAdapter extends BaseQuickAdapter<InitialTea, BaseViewHolder> {
    List<InitialTea> initialTeas;
    /**
     * Fixed at construction; true switches every row to the select-button layout.
     */
    boolean is_select_tea;

    public BrowseInitialTeaAdapter(List<InitialTea> list, boolean is_select_tea) {
        super(R.layout.item_browse_initial_tea, list);
        this.initialTeas = list;
        this.is_select_tea = is_select_tea;
    }

    @Override
    protected void convert(BaseViewHolder holder, InitialTea tea) {

        if (is_select_tea) {
            holder.setGone(R.id.button_browse_detail, false);
            holder.setGone(R.id.button_delete, false);
            holder.addOnClickListener(R.id.button_select);


            // Rows are recycled, so both branches set the select button explicitly. Only status 1
            // hides it; any other status shows it, otherwise a recycled row could keep the last
            // row's state.
            if (tea.getStatus() == 1) {
                holder.setGone(R.id.button_select, false);
            } else {
                holder.setGone(R.id.button_select, true);
            }
        } else {
            holder.setGone(R.id.button_select, false);
            holder.addOnClickListener(R.id.button_browse_detail);
            holder.addOnClickListener(R.id.button_delete);
        }


        holder.setText(R.id.tv_initial_tea_name, tea.getInitialTeaName());

        // getSource() must be non-null or this call throws. Source 1 labels the date as the
        // processing date, and any other value labels it as a purchase date.
        if (tea.getSource().equals((byte) 1)) {
            holder.setText(R.id.tv_tea_initial_date, "初制日期：" + DateTimeUtil.getStrTimeStamp(tea.getInitialProcessDate()));
        } else {
            holder.setText(R.id.tv_tea_initial_date, "采购日期：" + DateTimeUtil.getStrTimeStamp(tea.getInitialProcessDate()));
        }
        holder.setText(R.id.tv_tea_weight, "毛茶重量：" + CommonUtil.getDecimalToStringZeroToZero(tea.getAmount()) + TeaConstant.getProductUnit(tea.getProductType()));
        holder.setText(R.id.tv_tea_status, TeaConstant.getTeaMakeStatus(tea.getStatus()));
        // setVisible switches between VISIBLE and INVISIBLE, so the delete button keeps its space
        // in the row. It shows only when the status is 1.
        holder.setVisible(R.id.button_delete, tea.getStatus() == 1);
        holder.setText(R.id.tv_tea_stock, "库存：" + CommonUtil.getDecimalToStringZeroToZero(tea.getStock()) + TeaConstant.getProductUnit(tea.getProductType()));
        holder.setText(R.id.tv_tea_initial_barcode, "毛茶编号：" + tea.getBarCode());

    }
}

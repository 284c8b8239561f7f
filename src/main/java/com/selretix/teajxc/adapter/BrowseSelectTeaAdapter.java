/*
 * Binds selected (sorted) tea products to rows in picking or browsing mode, fixed by a constructor
 * flag. It reuses the initial-tea row layout, so it writes into the same view ids as the
 * initial-tea adapter. Mode and status set button visibility and click routing. Each row then
 * shows the name, a date labelled by source, the weight and stock with a product-type unit, a
 * status label and the barcode.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowseSelectTeaAdapter extends BaseQuickAdapter<SelectTeaProduct, BaseViewHolder> {
    List<SelectTeaProduct> selectTeaItems;
    boolean is_select_tea;

    public BrowseSelectTeaAdapter(List<SelectTeaProduct> selectTeaItems, boolean is_select_tea) {
        // Shares item_browse_initial_tea with the initial-tea adapter, so renaming an id in that
        // layout affects both adapters.
        super(R.layout.item_browse_initial_tea, selectTeaItems);
        this.selectTeaItems = selectTeaItems;
        this.is_select_tea = is_select_tea;
    }

    @Override
    protected void convert(BaseViewHolder holder, SelectTeaProduct selectTeaItem) {


        if (is_select_tea) {
            holder.setGone(R.id.button_browse_detail, false);
            holder.setGone(R.id.button_delete, false);
            holder.addOnClickListener(R.id.button_select);


            // Both branches set the select button, because recycled rows would otherwise keep
            // stale visibility. Status 1 hides it, and every other status shows it.
            if (selectTeaItem.getStatus() == 1) {
                holder.setGone(R.id.button_select, false);
            } else {
                holder.setGone(R.id.button_select, true);
            }
        } else {
            holder.setGone(R.id.button_select, false);
            holder.addOnClickListener(R.id.button_browse_detail);
            holder.addOnClickListener(R.id.button_delete);
        }


        holder.setText(R.id.tv_initial_tea_name, selectTeaItem.getSelectedTeaName());


        // A null source throws. Source 1 labels the creation time as the picking date, and any
        // other value labels it as a purchase date.
        if (selectTeaItem.getSource().equals((byte) 1)) {
            holder.setText(R.id.tv_tea_initial_date, "挑拣日期：" + DateTimeUtil.getStrTimeStamp(selectTeaItem.getCreateTime()));
        } else {
            holder.setText(R.id.tv_tea_initial_date, "采购日期：" + DateTimeUtil.getStrTimeStamp(selectTeaItem.getCreateTime()));
        }

        // A null amount leaves only the label with no number or unit. Otherwise the converted
        // amount is followed by the unit for the product type.
        holder.setText(R.id.tv_tea_weight, selectTeaItem.getAmount() != null ? "生产重量：" + CommonUtil.getDecimalToStringZeroToZero(selectTeaItem.getAmount()) + TeaConstant.getProductUnit(selectTeaItem.getProductType()) : "生产重量：");
        holder.setText(R.id.tv_tea_status, TeaConstant.getTeaMakeStatus(selectTeaItem.getStatus()));
        // INVISIBLE rather than GONE, so the delete button still takes its space on rows whose
        // status is not 1.
        holder.setVisible(R.id.button_delete, selectTeaItem.getStatus() == 1);
        // Stock uses the same null rule as the amount: only the label for null, and otherwise the
        // value plus the product-type unit.
        holder.setText(R.id.tv_tea_stock, selectTeaItem.getStock() != null ? "当前库存：" + CommonUtil.getDecimalToStringZeroToZero(selectTeaItem.getStock()) + TeaConstant.getProductUnit(selectTeaItem.getProductType()) : "当前库存：");
        holder.setText(R.id.tv_tea_initial_barcode, "散茶编号：" + selectTeaItem.getBarCode());
    }
}

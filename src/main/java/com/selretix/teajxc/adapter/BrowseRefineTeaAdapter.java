/*
 * Binds refined tea products to rows in picking or browsing mode, fixed by a constructor flag.
 * Mode and status decide button visibility and click routing. Each row then shows a date labelled
 * by source, the name, the spec in grams, a status label, the stock and the barcode. Spec and
 * stock numbers pass through a DecimalFormat that drops trailing zeros.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class BrowseRefineTeaAdapter extends BaseQuickAdapter<RefineTeaProduct, BaseViewHolder> {
    List<RefineTeaProduct> refineTeaItems;
    boolean is_select_tea;
    /**
     * Given a fixed label in the constructor; convert never reads it.
     */
    String tea_name_suffix;

    public BrowseRefineTeaAdapter(List<RefineTeaProduct> list, boolean is_select_tea) {
        super(R.layout.item_browse_refine_tea, list);
        this.refineTeaItems = list;
        this.is_select_tea = is_select_tea;
        this.tea_name_suffix = "精制茶";
    }

    @Override
    protected void convert(BaseViewHolder holder, RefineTeaProduct item) {


        if (is_select_tea) {
            holder.setGone(R.id.button_browse_detail, false);
            holder.setGone(R.id.button_delete, false);
            holder.addOnClickListener(R.id.button_select);


            // Rows are recycled, so both branches set the select button: status 1 hides it, and
            // any other status shows it.
            if (item.getStatus() == 1) {
                holder.setGone(R.id.button_select, false);
            } else {
                holder.setGone(R.id.button_select, true);
            }
        } else {
            holder.setGone(R.id.button_select, false);
            holder.addOnClickListener(R.id.button_browse_detail);
            holder.addOnClickListener(R.id.button_delete);
        }


        // Needs a non-null source. Source 1 labels the creation time as the refining date, and any
        // other value labels it as a purchase date.
        if (item.getSource().equals((byte) 1)) {
            holder.setText(R.id.tv_tea_select_process_date, "精制日期：" + DateTimeUtil.getStrTimeStamp(item.getCreateTime()));
        } else {
            holder.setText(R.id.tv_tea_select_process_date, "采购日期：" + DateTimeUtil.getStrTimeStamp(item.getCreateTime()));
        }


        holder.setText(R.id.tv_tea_name, item.getRefineTeaName());
        // The pattern "###.###" prints at most three fraction digits and no trailing zeros. For
        // example, 250 becomes "250", 2.50 becomes "2.5" and 1.23456 becomes "1.235".
        DecimalFormat format = new DecimalFormat("###.###");
        // A null spec, or one equal to 0, prints a fixed "0 grams" text; otherwise the formatted
        // spec is followed by grams.
        holder.setText(R.id.tv_tea_spec, item.getSpec() == null || item.getSpec().equals(0) ? "生产规格：0克" : "生产规格：" + format.format(item.getSpec()) + "克");
        holder.setText(R.id.tv_tea_status, TeaConstant.getTeaMakeStatus(item.getStatus()));
        holder.setVisible(R.id.button_delete, item.getStatus() == 1);
        // For a null or zero stock, the text after "0" comes from getRefineTeaType. A non-zero
        // stock is formatted and followed by getProductUnit for the product type.
        holder.setText(R.id.tv_tea_stock, item.getStock() == null || item.getStock().equals(0) ? "当前库存：0" + TeaConstant.getRefineTeaType(item.getProductType()) : "当前库存：" + format.format(item.getStock()) + TeaConstant.getProductUnit(item.getProductType()));
        holder.setText(R.id.tv_refine_tea_barcode, "精制茶编号：" + item.getBarCode());

    }
}

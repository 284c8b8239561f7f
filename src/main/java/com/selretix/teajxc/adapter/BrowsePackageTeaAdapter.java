/*
 * Binds packaged tea products to rows in either picking or browsing mode, fixed by a constructor
 * flag. Mode and product status decide which buttons show and which get click routing. Each row
 * then shows the name, a date labelled by the product's source, the package count, the stock, a
 * status label and the barcode.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.PackageTeaProduct;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class BrowsePackageTeaAdapter extends BaseQuickAdapter<PackageTeaProduct, BaseViewHolder> {
    List<PackageTeaProduct> packageTeaProducts;
    boolean is_select_tea;
    /**
     * Set to a fixed label in the constructor; convert does not read it.
     */
    String tea_name_suffix;

    public BrowsePackageTeaAdapter(List<PackageTeaProduct> list, boolean is_select_tea) {
        super(R.layout.item_browse_package_tea, list);
        this.packageTeaProducts = list;
        this.is_select_tea = is_select_tea;
        this.tea_name_suffix = "包装茶";

    }

    @Override
    protected void convert(BaseViewHolder holder, PackageTeaProduct product) {

        if (is_select_tea) {
            holder.setGone(R.id.button_browse_detail, false);
            holder.setGone(R.id.button_delete, false);
            holder.addOnClickListener(R.id.button_select);


            // Both branches set the select button because rows are recycled. Status 1 hides it,
            // and every other status makes it visible.
            if (product.getStatus() == 1) {
                holder.setGone(R.id.button_select, false);
            } else {
                holder.setGone(R.id.button_select, true);
            }
        } else {
            holder.setGone(R.id.button_select, false);
            holder.addOnClickListener(R.id.button_browse_detail);
            holder.addOnClickListener(R.id.button_delete);
        }

        holder.setText(R.id.tv_tea_name, product.getPackageTeaName());


        // A null source throws here. Source 1 labels the date as the packaging date, and any other
        // value labels it as a purchase date.
        if (product.getSource().equals((byte) 1)) {
            holder.setText(R.id.tv_tea_select_process_date, "包装日期：" + DateTimeUtil.getStrTimeStamp(product.getPackageProcessDate()));
        } else {
            holder.setText(R.id.tv_tea_select_process_date, "采购日期：" + DateTimeUtil.getStrTimeStamp(product.getPackageProcessDate()));
        }

        // A null or zero amount prints "0" so the row never shows "null". Any other amount is
        // appended as it is, with no unit and no formatting.
        holder.setText(R.id.tv_tea_amount,  product.getAmount()==null||product.getAmount().equals(0) ? "包装数量：0" : "包装数量：" + product.getAmount());
        holder.setText(R.id.tv_tea_status, TeaConstant.getTeaMakeStatus(product.getStatus()));
        holder.setVisible(R.id.button_delete, product.getStatus() == 1);
        // Stock follows the same rule as the amount: null or zero prints "0", and anything else is
        // printed as it is.
        holder.setText(R.id.tv_tea_stock, product.getStock()==null||product.getStock().equals(0)  ? "当前库存：0" : "当前库存：" + product.getStock());
        holder.setText(R.id.tv_refine_tea_barcode, "包装茶编号：" + product.getBarCode());

    }
}

/*
 * Binds editable product rows (name, weight, sale price and ex-factory price) to a list and writes
 * each edit back into the item at the row's position as the user types. Name and price edits go
 * straight into the list items. Weight edits go to a SetWeight callback as raw text with the row
 * position, so that callback has to be set through setSetWeightByString before any row is bound.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SelectTeaProduct;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

/**
 * 类的用途：挑拣产品（散茶/黄片/茶梗）列表的适配器
 */
public class ProductAdapter extends BaseItemDraggableAdapter<SelectTeaProduct, BaseViewHolder> {
    /**
     * The list passed to the constructor; edits are written into its items by row position, so
     * positions must match this list's indices.
     */
    List<SelectTeaProduct> selectTeaProducts;
    public SetWeight setWeightByString;

    public ProductAdapter(int layoutResId, List<SelectTeaProduct> selectTeaProducts) {
        super(layoutResId, selectTeaProducts);
        this.selectTeaProducts = selectTeaProducts;
    }

    @Override
    protected void convert(final BaseViewHolder helper, SelectTeaProduct item) {
        helper.setText(R.id.tv_select_tea_product_title, TeaConstant.getStrProductType(item.getProductType()));
        helper.setText(R.id.et_san_tea_name, item.getSelectedTeaName());
        EditText et_name = helper.getView(R.id.et_san_tea_name);
        // A recycled row keeps the watchers of its earlier binds, so the product is looked up by
        // the row's current position rather than captured.
        et_name.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                selectTeaProducts.get(helper.getAdapterPosition()).setSelectedTeaName(s.toString());
            }
        });
        // Items that have not been saved have no bar code, so a placeholder text is shown instead.
        helper.setText(R.id.tv_select_tea_product_id,
                TextUtils.isEmpty(item.getBarCode()) ? "产品编号：保存后自动生成" : item.getBarCode());
        EditText et_weight = helper.getView(R.id.et_product_weight);
        // This watcher is attached before the weight text is set below, so that setText call
        // itself reports the bound weight through the callback.
        et_weight.addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                setWeightByString.setWeightByString(helper.getAdapterPosition(), s.toString());
            }
        });
        helper.setText(R.id.et_product_weight, CommonUtil.getDecimalToStringZeroToSpace(item.getAmount()));
        helper.setText(R.id.et_select_tea_pre_sale_price, CommonUtil.getDecimalToStringZeroToSpace(item.getSalePrice()));
        helper.setText(R.id.et_select_tea_product_ex_factory_price, CommonUtil.getDecimalToStringZeroToSpace(item.getExFactoryPrice()));
        // Price text is parsed with CommonUtil.getDecimalFromString and stored on the item as
        // typed. These new watchers are attached after the prices are set above, so this bind's
        // setText calls do not fire them.
        helper.<EditText>getView(R.id.et_select_tea_pre_sale_price).addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                selectTeaProducts.get(helper.getAdapterPosition()).setSalePrice(CommonUtil.getDecimalFromString(s.toString()));
            }
        });
        helper.<EditText>getView(R.id.et_select_tea_product_ex_factory_price).addTextChangedListener(new AfterChange() {
            @Override
            public void afterTextChanged(Editable s) {
                selectTeaProducts.get(helper.getAdapterPosition()).setExFactoryPrice(CommonUtil.getDecimalFromString(s.toString()));
            }
        });
    }

    /** A watcher that acts once the text has changed. */
    private abstract static class AfterChange implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    }

    /**
     * Replaces the callback for later events; watchers already attached read this field when they
     * fire, so they pick up the new one.
     */
    public void setSetWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }
}

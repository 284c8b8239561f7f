/*
 * Binds refined tea products to editable rows showing category title, name, product number,
 * weight, sale price, amount and ex-factory price. Only the name field is wired back to the data.
 * Each edit overwrites the name on the product at the row's current position in the list given to
 * the constructor.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.RefineTeaProduct;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;

import java.util.List;

public class RefineTeaProductAdapter extends BaseItemDraggableAdapter<RefineTeaProduct, BaseViewHolder> {
    List<RefineTeaProduct> refineTeaProducts;
    public SetWeight setWeightByString;

    //初始化构造器
    public RefineTeaProductAdapter(int layoutResId, List<RefineTeaProduct> refineTeaProducts) {
        // Unlike the fixed-layout adapters, this one takes its row layout from the caller.
        super(layoutResId, refineTeaProducts);
        this.refineTeaProducts = refineTeaProducts;
    }

    @Override
    protected void convert(final BaseViewHolder helper, RefineTeaProduct item) {
        helper.setText(R.id.tv_select_tea_product_title, TeaConstant.getRefineTeaType(item.getProductType().byteValue()));
        // The name is filled before this bind's watcher is attached, so the new watcher does not
        // fire for it. Watchers left from earlier binds do fire, but they write the same name back
        // to the same product.
        helper.setText(R.id.et_san_tea_name, item.getRefineTeaName());

        EditText editText = helper.getView(R.id.et_san_tea_name);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The typed name is written straight into the row's item, so the list holds it
                // without a separate save step. A recycled row keeps the watchers of its earlier
                // binds, so the product is looked up by the row's current position rather than captured.
                refineTeaProducts.get(helper.getAdapterPosition()).setRefineTeaName(s.toString());
            }
        });

        // A null or empty bar code shows placeholder text saying the number is generated on save.
        helper.setText(R.id.tv_select_tea_product_id,
                TextUtils.isEmpty(item.getBarCode())? "产品编号：保存后自动生成": item.getBarCode());
        // Weight and amount use the integer formatter, and both prices use the decimal one.
        helper.setText(R.id.et_product_weight, CommonUtil.getIntegerToStringZeroToSpace(item.getSpec()));
        helper.setText(R.id.et_select_tea_pre_sale_price, CommonUtil.getDecimalToStringZeroToSpace(item.getSalePrice()));
        helper.setText(R.id.et_refine_tea_product_amount,  CommonUtil.getIntegerToStringZeroToSpace(item.getAmount()));
        helper.setText(R.id.et_select_tea_product_ex_factory_price, CommonUtil.getDecimalToStringZeroToSpace(item.getExFactoryPrice()));
    }

    public SetWeight getSetWeightByString() {
        return setWeightByString;
    }

    public void setSetWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }
}

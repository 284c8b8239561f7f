/*
 * Lists refined tea stock as draggable material rows, each showing name, stock, refining date and
 * bar code, with an editable amount field. Every edit to that field is passed out through the
 * SetWeight callback as the row position and the raw text. The host keeps the typed amounts, and
 * this adapter does not parse them.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.RefineTeaMaterialToShow;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class RefineTeaMaterialAdapter extends BaseItemDraggableAdapter<RefineTeaMaterialToShow, BaseViewHolder> {
    List<RefineTeaMaterialToShow> refineTeaMaterialToShows;
    /**
     * Must be set through setWeightByString before any row is bound, because the watcher calls it
     * without a null check.
     */
    public SetWeight setWeightByString;
    //初始化构造器
    public RefineTeaMaterialAdapter(int layoutResId, List<RefineTeaMaterialToShow> refineTeaMaterialToShows) {
        super(R.layout.itme_refine_tea_material, refineTeaMaterialToShows);
        this.refineTeaMaterialToShows = refineTeaMaterialToShows;
    }

    @Override
    protected void convert(BaseViewHolder helper, RefineTeaMaterialToShow item) {

        helper.setText(R.id.tv_refine_tea_material_name, item.getRefineTeaProduct().getRefineTeaName());
        helper.setText(R.id.tv_refine_tea_material_stock, "当前库存：" + item.getRefineTeaProduct().getStock());
        // 显示精制日期
        helper.setText(R.id.tv_refine_process_date, "精制日期：" +
                DateTimeUtil.getStrTimeStamp(item.getRefineTeaProduct().getCreateTime()));

        helper.setText(R.id.tv_refine_tea_material_ID, item.getRefineTeaProduct().getBarCode());
        EditText editText = helper.getView(R.id.et_refine_tea_material_amount);
        // The watcher is attached before the field is filled below, so that fill also reports the
        // stored amount back through the callback.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read when the text changes, not captured at bind time, so it
                // follows the row after it moves.
                setWeightByString.setWeightByString(helper.getAdapterPosition(), s.toString());
            }
        });

        helper.setText(R.id.et_refine_tea_material_amount,  CommonUtil.getIntegerToStringZeroToSpace(item.getAmount()));
        // The unit label comes from TeaConstant.getRefineTeaType, using the product type narrowed
        // to a byte.
        helper.setText(R.id.tv_refine_tea_material_unit, TeaConstant.getRefineTeaType
                (item.getRefineTeaProduct().getProductType().byteValue()));
    }

    public void setWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }
}

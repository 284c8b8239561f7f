/*
 * Binds each InitialTeaMaterialToShow to an editable row of itme_initial_tea_material in a
 * draggable list. A row shows the wrapped initial tea's name, its stock with the product-type
 * unit, its main/auxiliary role, the processing date and the barcode. Weight edits go out through
 * the SetWeight callback with the row's adapter position. The all-stock button is a child click,
 * so the host handles both the weights and the fill-with-stock action.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.InitialTeaMaterialToShow;
import com.selretix.teajxc.constant.TeaConstant;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class InitialTeaMaterialAdapter extends BaseItemDraggableAdapter<InitialTeaMaterialToShow, BaseViewHolder> {


    List<InitialTeaMaterialToShow> initialTeaMaterialToShows;

    public InitialTeaMaterialAdapter(int layoutResId, List<InitialTeaMaterialToShow> initialTeaMaterialToShows) {
        super(R.layout.itme_initial_tea_material, initialTeaMaterialToShows);
        this.initialTeaMaterialToShows = initialTeaMaterialToShows;
    }

    @Override
    protected void convert(final BaseViewHolder helper, InitialTeaMaterialToShow item) {
        helper.setText(R.id.tv_initial_tea_material_name, item.getInitialTea().getInitialTeaName());
        helper.setText(R.id.tv_initial_tea_material_stock, "当前库存："+ CommonUtil.getDecimalToStringZeroToZero(item.getInitialTea().getStock())+ TeaConstant.getProductUnit(item.getInitialTea().getProductType().byteValue()));
        helper.setText(R.id.tv_initial_tea_material_type, item.getIs_major_initial_tea_material() ? "原料类别：主料" : "原料类别：辅料");
        helper.setText(R.id.tv_initial_process_date, "初制日期：" +DateTimeUtil.getStrTimeStamp(item.getInitialTea().getInitialProcessDate()));
        helper.setText(R.id.tv_initial_tea_material_ID,item.getInitialTea().getBarCode());
        EditText editText = helper.getView(R.id.et_initial_tea_material_weight);
        // The watcher is registered before the weight text is set at the end of convert, so each
        // bind sends the stored weight, as CommonUtil formats it, to the callback. The callback
        // therefore has to be set before the list is shown.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read from the holder at edit time rather than from the bound
                // item, so a row moved by dragging reports its current index.
                setWeightByString.setWeightByString(helper.getAdapterPosition(), s.toString());
            }
        });

        helper.addOnClickListener(R.id.button_initial_tea_material_all_stock);
        helper.setText(R.id.et_initial_tea_material_weight,CommonUtil.getDecimalToStringZeroToSpace(item.getInitial_tea_material_weight()));
    }

    public void setWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }

    public SetWeight setWeightByString;
}

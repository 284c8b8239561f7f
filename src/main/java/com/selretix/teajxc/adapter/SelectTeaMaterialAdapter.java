/*
 * Lists picked tea stock as draggable material rows showing name, stock in kilograms, whether it
 * is main or auxiliary material, picking date, bar code and an editable weight. Weight edits go
 * out through the SetWeight callback as the row position and the raw text. A button on each row
 * registers a child click for the host.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.SelectTeaMaterialToShow;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class SelectTeaMaterialAdapter extends BaseItemDraggableAdapter<SelectTeaMaterialToShow, BaseViewHolder> {
    List<SelectTeaMaterialToShow> selectTeaMaterialToShows;
    /**
     * Must be set before any row is bound, because the watcher calls it without a null check.
     */
    public SetWeight setWeightByString;
    //初始化构造器
    public SelectTeaMaterialAdapter(int layoutResId, List<SelectTeaMaterialToShow> selectTeaMaterialToShows) {
        super(R.layout.itme_select_tea_material, selectTeaMaterialToShows);
        this.selectTeaMaterialToShows = selectTeaMaterialToShows;
    }

    @Override
    protected void convert(BaseViewHolder helper, SelectTeaMaterialToShow item) {

        helper.setText(R.id.tv_select_tea_material_name, item.getSelectTeaProduct().getSelectedTeaName());
        helper.setText(R.id.tv_select_tea_material_stock, "当前库存：" +
                CommonUtil.getDecimalToStringZeroToZero(item.getSelectTeaProduct().getStock()) + "公斤");
        // 设置原料类别
        helper.setText(R.id.tv_select_tea_material_type, item.getIs_major_select_tea_material()?"原料类别：主料":"原料类别：辅料");
        // 显示挑拣日期
        helper.setText(R.id.tv_select_process_date, "挑拣日期：" +
                DateTimeUtil.getStrTimeStamp(item.getSelectTeaProduct().getCreateTime()));

        helper.setText(R.id.tv_select_tea_material_ID, item.getSelectTeaProduct().getBarCode());
        EditText editText = helper.getView(R.id.et_select_tea_material_weight);
        // Attached before the weight is filled at the end of convert, so that fill also reports
        // the stored weight back through the callback.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The position is read at change time, so it tracks the row after drags.
                setWeightByString.setWeightByString(helper.getAdapterPosition(), s.toString());
            }
        });

        // The all-stock button only raises a child click, and filling the weight from stock is
        // left to the host's handler.
        helper.addOnClickListener(R.id.button_select_tea_material_all_stock);

        helper.setText(R.id.et_select_tea_material_weight,
                CommonUtil.getDecimalToStringZeroToSpace(item.getSelect_tea_material_weight()));
    }

    public void setWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }
}

/*
 * Binds each FreshLeafMaterialToShow to an editable row of item_fresh_leaf_material in a draggable
 * list. A row shows the wrapped batch's name, its stock in kilograms, the picking date, the
 * barcode and its main/auxiliary role. Each change to the weight field is sent, with the row's
 * adapter position, to the SetWeight callback, which the host must set before rows bind. The
 * all-stock button is registered as a child click for the host to handle.
 */
package com.selretix.teajxc.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.FreshLeafMaterialToShow;
import com.selretix.teajxc.utils.CommonUtil;
import com.selretix.teajxc.utils.DateTimeUtil;

import java.util.List;

public class FreshLeafMaterialAdapter extends BaseItemDraggableAdapter<FreshLeafMaterialToShow, BaseViewHolder> {

    List<FreshLeafMaterialToShow> freshLeafMaterials;

    public FreshLeafMaterialAdapter(List<FreshLeafMaterialToShow> freshLeafMaterials) {
        super(R.layout.item_fresh_leaf_material, freshLeafMaterials);
        this.freshLeafMaterials = freshLeafMaterials;
    }

    @Override
    protected void convert(final BaseViewHolder helper, FreshLeafMaterialToShow item) {

        helper.setText(R.id.tv_fresh_leaf_material_name, "原料描述：" + item.getFreshLeafBrowse().getFreshLeafName());
        helper.setText(R.id.tv_fresh_leaf_material_stock, "当前库存：" + CommonUtil.getDecimalToStringZeroToZero(item.getFreshLeafBrowse().getStock())+"公斤");
        helper.setText(R.id.tv_fresh_leaf_material_pickup_date, "采摘日期："+ DateTimeUtil.getStrTimeStamp(item.getFreshLeafBrowse().getPickUpDate()));
        helper.setText(R.id.tv_fresh_leaf_material_ID, "编号："+item.getFreshLeafBrowse().getBarCode());
        helper.setText(R.id.tv_fresh_leaf_material_type, item.getIs_major_fresh_leaf_material() ? "类别：主料" : "类别：辅料");
        // The watcher is added before the weight text is set at the end of convert, so binding a
        // row itself fires afterTextChanged and sends the formatted stored weight to the callback.
        EditText editText = helper.getView(R.id.et_fresh_leaf_material_weight);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a row is being
                // removed or laid out, so the callback has to check the index before it uses it.
                setWeightByString.setWeightByString(helper.getAdapterPosition(), s.toString());

            }
        });

        helper.addOnClickListener(R.id.button_fresh_leaf_material_all_stock);
        helper.setText(R.id.et_fresh_leaf_material_weight,CommonUtil.getDecimalToStringZeroToSpace(item.getFresh_leaf_material_weight()));
    }

    public List<FreshLeafMaterialToShow> getFreshLeafMaterials() {
        return freshLeafMaterials;
    }

    public void setFreshLeafMaterials(List<FreshLeafMaterialToShow> freshLeafMaterials) {
        this.freshLeafMaterials = freshLeafMaterials;
    }

    /**
     * Sets the callback that receives each typed weight; if it is null, the first text change
     * throws.
     */
    public void setWeightByString(SetWeight setWeightByString) {
        this.setWeightByString = setWeightByString;
    }

    public SetWeight setWeightByString;
}

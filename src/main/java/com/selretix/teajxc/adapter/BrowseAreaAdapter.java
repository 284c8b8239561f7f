/*
 * Binds each origin area to an item_area row, showing its area name and offering a per-row delete
 * button.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.OriginArea;

import java.util.List;

public class BrowseAreaAdapter extends BaseQuickAdapter<OriginArea, BaseViewHolder> {
    List<OriginArea> originAreas;
    public BrowseAreaAdapter(List<OriginArea> list) {
        super(R.layout.item_area, list);
        this.originAreas = list;
    }

    @Override
    protected void convert(BaseViewHolder holder, OriginArea area) {
        holder.setText(R.id.tv_area_name, area.getArea());
        // Registering the delete button as a child click routes its taps to the adapter's
        // item-child click listener, which receives the row position.
        holder.addOnClickListener(R.id.button_delete);
    }
}

/*
 * Binds a flat list of permission entries to four row kinds in a main function menu. Each entity
 * reports one of the four type codes, the constructor maps each code to a row layout, and convert
 * casts the entity to the matching bean and fills icon and name from its user permission.
 * First-level rows expand or collapse themselves when tapped. Lower rows only register their
 * buttons as child clicks, and the host's item-child-click listener decides what those taps do.
 */
package com.selretix.teajxc.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.FirstLevelItem;
import com.selretix.teajxc.bean.SecondLevelItem;
import com.selretix.teajxc.bean.ThirdLevelItem;
import com.selretix.teajxc.bean.VIPLevelItem;

import java.util.List;

public class MainFunctionAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Item type codes. Each entity's getItemType must return one of these, because the library
     * picks the layout by it and convert picks the cast by it.
     */
    public static final int FIRST_LEVEL = 0;
    public static final int SECOND_LEVEL = 1;
    public static final int THIRD_LEVEL = 2;
    public static final int VIP_LEVEL = 3;

    public List<MultiItemEntity> multiItemEntities;

    public MainFunctionAdapter(List<MultiItemEntity> multiItemEntities) {
        super(multiItemEntities);
        this.multiItemEntities = multiItemEntities;

        // 绑定一级、二级、三级及VIP菜单
        addItemType(FIRST_LEVEL, R.layout.item_first_level_permission);
        addItemType(SECOND_LEVEL, R.layout.item_second_level_permission);
        addItemType(THIRD_LEVEL, R.layout.item_third_level_permission);
        // VIP rows reuse the second-level layout, which is why the VIP branch below writes into
        // the second-level view ids.
        addItemType(VIP_LEVEL, R.layout.item_second_level_permission);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // The view type is the entity's own item type, so each cast below matches the bean that
        // reports that code.
        switch (helper.getItemViewType()) {
            case FIRST_LEVEL:
                FirstLevelItem firstLevelItem = (FirstLevelItem)item;
                helper.setImageResource(R.id.iv_first_level_function_icon, firstLevelItem.getUserPermission().getIcon());
                helper.setText(R.id.tv_first_level_function_name, firstLevelItem.getUserPermission().getName());
                helper.setImageResource(R.id.iv_expand_status, firstLevelItem.isExpanded() ?
                        R.drawable.ic_baseline_arrow_downward_24 : R.drawable.ic_baseline_arrow_forward_24);
                // The position is read inside the click rather than at bind time, because
                // expanding or collapsing rows above shifts this row after it was bound.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = helper.getAdapterPosition();
                        if (firstLevelItem.isExpanded()) {
                            collapse(position);
                        } else {
                            expand(position);
                        }
                    }
                });
                break;
            case SECOND_LEVEL:
                SecondLevelItem secondLevelItem = (SecondLevelItem) item;
                helper.setImageResource(R.id.iv_second_level_function_icon, secondLevelItem.getUserPermission().getIcon());
                helper.setText(R.id.tv_second_level_function_name, secondLevelItem.getUserPermission().getName());
                // Both buttons report through the adapter's child click listener, and the host
                // tells them apart by view id and row position.
                helper.addOnClickListener(R.id.button_function_browse);
                helper.addOnClickListener(R.id.button_create);
                break;
            case THIRD_LEVEL:
                ThirdLevelItem thirdLevelItem = (ThirdLevelItem) item;
                helper.setImageResource(R.id.iv_second_level_function_icon, thirdLevelItem.getUserPermission().getIcon());
                helper.setText(R.id.tv_second_level_function_name, thirdLevelItem.getUserPermission().getName());
                // Third-level rows register only the browse button, not create.
                helper.addOnClickListener(R.id.button_function_browse);
                break;
            case VIP_LEVEL:
                VIPLevelItem VIPLevelItem = (VIPLevelItem) item;
                helper.setImageResource(R.id.iv_second_level_function_icon, VIPLevelItem.getUserPermission().getIcon());
                helper.setText(R.id.tv_second_level_function_name, VIPLevelItem.getUserPermission().getName());
                helper.addOnClickListener(R.id.button_function_browse);
                helper.addOnClickListener(R.id.button_create);
                break;
            default:
        }
    }
}

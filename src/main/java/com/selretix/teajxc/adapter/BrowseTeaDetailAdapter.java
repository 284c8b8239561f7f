/*
 * Binds each FreshLeafDetail to a layout chosen by the caller, showing the material type, origin
 * area, tree ages, leaf type and share percentage. When the adapter is built for another account,
 * the percentage and main/auxiliary type views are removed. Those two fields therefore appear only
 * for the user's own account.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.FreshLeafDetail;
import com.selretix.teajxc.bean.TreeAge;
import com.selretix.teajxc.utils.CommonUtil;

import java.math.BigDecimal;
import java.util.List;

public class BrowseTeaDetailAdapter extends BaseQuickAdapter<FreshLeafDetail, BaseViewHolder> {

    List<FreshLeafDetail> freshLeaves;
    boolean is_self_account;

    public BrowseTeaDetailAdapter(int layoutResId, List<FreshLeafDetail> freshLeaves, boolean is_self_account) {
        super(layoutResId, freshLeaves);
        this.freshLeaves = freshLeaves;
        this.is_self_account = is_self_account;
    }

    @Override
    protected void convert(BaseViewHolder helper, FreshLeafDetail item) {

        //树龄
        List<TreeAge> treeAge = item.getTreeAge();
        // Tree ages are joined with no separator, so ages 10 and 20 show as 1020. An empty list
        // gives an empty value, and a null list throws in the loop.
        String treeAgeString = "";
        for (TreeAge age : treeAge) {
            treeAgeString += age.getAge();
        }
        helper.setText(R.id.tv_fresh_leaf_material_type, "原料类别：" + (item.getMajorMaterial() ? "主料" : "辅料"));
        helper.setText(R.id.fresh_leaf_area, "产地：" + item.getOriginArea());
        helper.setText(R.id.fresh_leaf_age, "树龄：" + treeAgeString);
        helper.setText(R.id.fresh_leaf_type, "叶类：" + item.getLeafType());
        // The stored percent is a fraction: 0.35 times 100 gives 35.00, which is then formatted
        // and followed by a percent sign.
        helper.setText(R.id.tv_fresh_leaf_material_percent, CommonUtil.getDecimalToStringZeroToZero(item.getPercent().multiply(BigDecimal.valueOf(100)))+ "%");

        if (!is_self_account)
        {
            helper.setGone(R.id.tv_fresh_leaf_material_percent, false);
            helper.setGone(R.id.tv_fresh_leaf_material_type, false);
        }
    }
}

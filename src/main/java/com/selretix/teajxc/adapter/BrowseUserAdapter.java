/*
 * Binds each User to a row of item_user showing the name, role label and phone on two lines, and
 * wires the function and delete buttons as child clicks.
 */
package com.selretix.teajxc.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selretix.teajxc.R;
import com.selretix.teajxc.bean.User;

import java.util.List;

public class BrowseUserAdapter extends BaseQuickAdapter<User, BaseViewHolder> {

    List<User> users;

    public BrowseUserAdapter(List<User> users) {
        super(R.layout.item_user, users);
        this.users = users;
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        String userType = "普通用户";
        //管理员，不允许删除和添加权限
        if (item.getUserType().equals(1)) {
            helper.setGone(R.id.button_function_browse, false);
            helper.setGone(R.id.button_delete, false);
            userType = "管理员";
        } else {
            helper.setGone(R.id.button_function_browse, true);
            helper.setGone(R.id.button_delete, true);
        }
        helper.setText(R.id.tv_user_name, item.getUserName() + " " + userType + "\n" + item.getUserPhone());
        helper.addOnClickListener(R.id.button_function_browse);
        helper.addOnClickListener(R.id.button_delete);
    }
}
